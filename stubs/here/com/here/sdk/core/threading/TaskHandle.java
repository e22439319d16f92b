// Stand-in for the HERE SDK's TaskHandle (not served by any registry here): only named by the search bindings.
package com.here.sdk.core.threading;

public final class TaskHandle {
}
