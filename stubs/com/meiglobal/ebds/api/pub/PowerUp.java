/* Stand-in for the MEI EBDS SDK's power-up modes (the SDK is not on these machines). */
package com.meiglobal.ebds.api.pub;

public enum PowerUp
{
    A, B, C
}
