package app.stats;

import stats.summary.StatState;

/**
 * Base for statistic classes.
 */
public abstract class Statistic {

    // id of the statistic, matched against the state's id on restore
    protected final int id;

    /**
     * Constructs a statistic.
     * @param uid support for serializing/restoring statistic state.
     */
    protected Statistic(int uid) {
        this.id = uid;
    }

    public abstract void accept(Object doc);

    public abstract StatState toState();

    /**
     * Copies this statistic's id into a state, so restore can later match the state back to the
     * right statistic.
     */
    protected final void copyIdTo(StatState state) {
        state.id = this.id;
    }

    public abstract boolean restore(StatState state);

    /**
     * A state matches only when its class is clazz or a subclass of it and its id equals this
     * statistic's id. Both conditions must hold.
     */
    protected boolean matches(StatState state, Class clazz) {
        if (!clazz.isAssignableFrom(state.getClass())) {
            return false;
        }
        return state.id == this.id;
    }

    public abstract void visit(Visitor visitor);
    
}
