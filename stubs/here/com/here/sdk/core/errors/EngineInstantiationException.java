// Stand-in for the HERE SDK's EngineInstantiationException (not served by any registry here): thrown when an engine can't be made.
package com.here.sdk.core.errors;

public class EngineInstantiationException extends Exception {
}
