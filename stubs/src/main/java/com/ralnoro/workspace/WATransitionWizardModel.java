package com.ralnoro.workspace;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the console's wizard page order: transitions {from page, condition, to page}.
 */
public class WATransitionWizardModel
{
    private final Map<String, String> m_transitions = new HashMap<String, String>();

    public void addTransitions(String[][] transitions)
    {
        for (String[] t : transitions)
            m_transitions.put(t[0] + "\n" + t[1], t[2]);
    }

    /** Returns the page that follows a page in a condition state, or null. */
    public String getNext(String key, String condition)
    {
        return m_transitions.get(key + "\n" + condition);
    }
}
