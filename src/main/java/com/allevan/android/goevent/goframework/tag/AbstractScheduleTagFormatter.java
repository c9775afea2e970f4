package com.allevan.android.goevent.goframework.tag;

import java.io.Serializable;

/**
 * The schedule's tag filter: the SQL condition ("AND ...") that a tag-filtered schedule query puts in place of
 * its ##TAG_FILTER## mark.
 */
public abstract class AbstractScheduleTagFormatter implements Serializable {

    public abstract String getTagFilterStatement();
}
