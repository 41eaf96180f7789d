/*
 * Stand-in for the MEI EBDS SDK's bill acceptor (the SDK and the device are not on these
 * machines). open() takes a port path that exists as a connected device: each line read from it,
 * such as "20", is a bill entering escrow while acceptance is on; escrowStack() and escrowReturn()
 * write "STACKED 20" or "RETURNED 20" back on the port.
 */
package com.meiglobal.ebds.api;

import com.meiglobal.ebds.api.event.AcceptorEvent;
import com.meiglobal.ebds.api.event.AcceptorEventListener;
import com.meiglobal.ebds.api.event.ConnectedEvent;
import com.meiglobal.ebds.api.event.EscrowEvent;
import com.meiglobal.ebds.api.pub.AcceptorException;
import com.meiglobal.ebds.api.pub.PowerUp;
import com.meiglobal.ebds.api.pub.State;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Acceptor
{
    private final List<AcceptorEventListener> listeners = new CopyOnWriteArrayList<>();
    private volatile State state = State.Disconnected;
    private volatile boolean acceptance;
    private volatile boolean open;
    private volatile Bill bill;
    private String port;

    public void open(String port) throws AcceptorException
    {
        open(port, PowerUp.A);
    }

    public void open(String port, PowerUp powerUp) throws AcceptorException
    {
        if (port == null || !new File(port).exists())
            throw new AcceptorException("No acceptor on port " + port);
        this.port = port;
        open = true;
        Thread reader = new Thread(this::readPort, "acceptor " + port);
        reader.setDaemon(true);
        reader.start();
    }

    /** Powers up, reports the connection, then reads a bill a line until closed. */
    private void readPort()
    {
        try (FileInputStream in = new FileInputStream(port))
        {
            Thread.sleep(300);
            state = State.Idling;
            fire(new ConnectedEvent());
            StringBuilder line = new StringBuilder();
            while (open)
            {
                if (in.available() == 0)
                {
                    Thread.sleep(50);
                    continue;
                }
                char c = (char) in.read();
                if (c != '\n')
                {
                    line.append(c);
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                if (acceptance && state == State.Idling && text.matches("\\d+"))
                {
                    bill = new Bill(Integer.parseInt(text));
                    state = State.Escrow;
                    fire(new EscrowEvent());
                }
            }
        }
        catch (IOException | InterruptedException e)
        {
            open = false;
        }
        state = State.Disconnected;
    }

    private void fire(AcceptorEvent event)
    {
        for (AcceptorEventListener listener : listeners)
            listener.acceptorEventOccurred(event);
    }

    public void close()
    {
        open = false;
    }

    public void addAcceptorEventListener(AcceptorEventListener listener)
    {
        listeners.add(listener);
    }

    public void removeAcceptorEventListener(AcceptorEventListener listener)
    {
        listeners.remove(listener);
    }

    public void setEnableAcceptance(boolean enable) throws AcceptorException
    {
        acceptance = enable;
    }

    public Bill getBill() throws AcceptorException
    {
        if (bill == null)
            throw new AcceptorException("No bill in escrow");
        return bill;
    }

    public State getDeviceState()
    {
        return state;
    }

    public void escrowStack() throws AcceptorException
    {
        leaveEscrow("STACKED");
    }

    public void escrowReturn() throws AcceptorException
    {
        leaveEscrow("RETURNED");
    }

    private void leaveEscrow(String word) throws AcceptorException
    {
        if (state != State.Escrow)
            throw new AcceptorException("No bill in escrow");
        try (FileOutputStream out = new FileOutputStream(port, true))
        {
            out.write((word + " " + (int) bill.getValue() + "\n").getBytes(StandardCharsets.US_ASCII));
        }
        catch (IOException e)
        {
            throw new AcceptorException("Acceptor on " + port + " does not answer: " + e.getMessage());
        }
        bill = null;
        state = State.Idling;
    }
}
