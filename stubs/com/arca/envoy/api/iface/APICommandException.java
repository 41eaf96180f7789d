/* Stand-in for the Arca Envoy SDK's command error (the SDK is not on these machines). */
package com.arca.envoy.api.iface;

public class APICommandException extends Exception
{
    public APICommandException(String message)
    {
        super(message);
    }
}
