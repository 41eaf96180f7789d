/* Stand-in for the MEI EBDS SDK's events (the SDK is not on these machines). */
package com.meiglobal.ebds.api.event;

public class AcceptorEvent
{
    private final String description;

    public AcceptorEvent(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    @Override
    public String toString()
    {
        return description;
    }
}
