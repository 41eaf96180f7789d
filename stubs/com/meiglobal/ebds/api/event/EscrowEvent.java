/* Stand-in for the MEI EBDS SDK's escrow event (the SDK is not on these machines). */
package com.meiglobal.ebds.api.event;

public class EscrowEvent extends AcceptorEvent
{
    public EscrowEvent()
    {
        super("Escrow");
    }
}
