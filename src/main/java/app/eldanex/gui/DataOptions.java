package app.eldanex.gui;

/**
 * Set of independent option flags, all false by default. flag1 to flag16 can only be switched on
 * through the fluent enablers; flag17 is set explicitly to either value.
 */
public class DataOptions {
    public boolean flag1 = false;
    public boolean flag2 = false;
    public boolean flag3 = false;
    public boolean flag4 = false;
    public boolean flag5 = false;
    public boolean flag6 = false;
    public boolean flag7 = false;
    public boolean flag8 = false;
    public boolean flag9 = false;
    public boolean flag10 = false;
    public boolean flag11 = false;
    public boolean flag12 = false;
    public boolean flag13 = false;
    public boolean flag14 = false;
    public boolean flag15 = false;
    public boolean flag16 = false;
    public boolean flag17;

    public DataOptions enableFlag1() {
        this.flag1 = true;
        return this;
    }

    public DataOptions enableFlag2() {
        this.flag2 = true;
        return this;
    }

    public DataOptions enableFlag3() {
        this.flag3 = true;
        return this;
    }

    public DataOptions enableFlag4() {
        this.flag4 = true;
        return this;
    }

    public DataOptions enableFlag5() {
        this.flag5 = true;
        return this;
    }

    public DataOptions enableFlag6() {
        this.flag6 = true;
        return this;
    }

    public DataOptions enableFlag7() {
        this.flag7 = true;
        return this;
    }

    public DataOptions enableFlag8() {
        this.flag8 = true;
        return this;
    }

    public DataOptions enableFlag9() {
        this.flag9 = true;
        return this;
    }

    public DataOptions enableFlag10() {
        this.flag10 = true;
        return this;
    }

    public DataOptions enableFlag11() {
        this.flag11 = true;
        return this;
    }

    public DataOptions enableFlag12() {
        this.flag12 = true;
        return this;
    }

    public DataOptions enableFlag13() {
        this.flag13 = true;
        return this;
    }

    public DataOptions enableFlag14() {
        this.flag14 = true;
        return this;
    }

    public DataOptions enableFlag15() {
        this.flag15 = true;
        return this;
    }

    public DataOptions enableFlag16() {
        this.flag16 = true;
        return this;
    }

    /**
     * Unlike the other flags, flag17 can also be cleared.
     */
    public DataOptions setFlag17(boolean flag) {
        this.flag17 = flag;
        return this;
    }
}
