// Stand-in for the HERE SDK's TextFormat (not served by any registry here): the one format the search bindings use.
package com.here.sdk.core;

public enum TextFormat {
    HTML
}
