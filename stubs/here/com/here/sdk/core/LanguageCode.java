// Stand-in for the HERE SDK's LanguageCode (not served by any registry here): the one code the search bindings use.
package com.here.sdk.core;

public enum LanguageCode {
    EN_US
}
