// Stand-in for the HERE SDK's SearchCategory (not served by any registry here): only named by the search bindings.
package com.here.sdk.search;

public final class SearchCategory {
}
