// Stand-in for the HERE SDK's AutosuggestResultType (not served by any registry here): the one type the search bindings use.
package com.here.sdk.search;

public enum AutosuggestResultType {
    UNKNOWN
}
