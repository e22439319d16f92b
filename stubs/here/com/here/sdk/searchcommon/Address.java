// Stand-in for the HERE SDK's Address (not served by any registry here): only named by the search bindings.
package com.here.sdk.searchcommon;

public final class Address {
}
