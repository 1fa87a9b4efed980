/*
 * A mutable holder of six string values. Every field stays null until its setter is called. The
 * setters return void, so calls cannot chain the way they do in the sibling beans.
 */
package com.tellalix.thermometer.entity.net;

public class StatisticsBean {
    /**
     * All values are strings, so any numeric comparison needs parsing by the caller first.
     */
    private String fever;
    private String highbbt;
    private String longtime;
    private String lowbbt;
    private String results;
    private String tips;

    public String getFever() {
        return fever;
    }

    public void setFever(String fever) {
        this.fever = fever;
    }

    public String getHighbbt() {
        return highbbt;
    }

    public void setHighbbt(String highbbt) {
        this.highbbt = highbbt;
    }

    public String getLowbbt() {
        return lowbbt;
    }

    public void setLowbbt(String lowbbt) {
        this.lowbbt = lowbbt;
    }

    /**
     * The getter order differs from the field order; the mapping follows field names, not
     * position.
     */
    public String getLongtime() {
        return longtime;
    }

    public void setLongtime(String longtime) {
        this.longtime = longtime;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
