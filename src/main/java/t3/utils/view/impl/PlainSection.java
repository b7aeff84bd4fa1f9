package t3.utils.view.impl;

import t3.utils.explain.model.RootNodeList;

/**
 * Default implementation of a plain section.
 */
public class PlainSection extends RootNodeList {

}
