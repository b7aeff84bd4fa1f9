package t3.utils.explain.model;

/** Base class of element description objects. */
public abstract class Description {

}
