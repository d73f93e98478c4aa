package com.just.agentweb;

// Stand-in for AgentWeb's DefaultWebClient: only the choice of how links to other apps open.
public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DERECT, ASK, DISALLOW
    }
}
