/* Stand-in for the MEI EBDS SDK's connected event (the SDK is not on these machines). */
package com.meiglobal.ebds.api.event;

public class ConnectedEvent extends AcceptorEvent
{
    public ConnectedEvent()
    {
        super("Connected");
    }
}
