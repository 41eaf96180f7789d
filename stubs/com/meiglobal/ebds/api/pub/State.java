/* Stand-in for the MEI EBDS SDK's device states (the SDK is not on these machines). */
package com.meiglobal.ebds.api.pub;

public enum State
{
    Disconnected, Idling, Escrow
}
