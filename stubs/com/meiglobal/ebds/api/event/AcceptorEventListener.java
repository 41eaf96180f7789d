/* Stand-in for the MEI EBDS SDK's event listener (the SDK is not on these machines). */
package com.meiglobal.ebds.api.event;

public interface AcceptorEventListener
{
    void acceptorEventOccurred(AcceptorEvent event);
}
