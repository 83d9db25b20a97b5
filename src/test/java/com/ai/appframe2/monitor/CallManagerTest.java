/*
 * Follows CallManager's per-thread call stack through nested calls and across an EJB boundary. A
 * CallInfo pushed on the stack is linked to the one below it and numbered one above it. The
 * innermost call is packed into a ClientInfo for the callee, and restoring that ClientInfo on a
 * cleared stack makes the caller's call the new root.
 */
package com.ai.appframe2.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CallManagerTest {

    @Test
    void keepsTheCallStackAndCarriesItOverAnEjbCall() {
        // Drops anything earlier tests left on this thread, so the stack and client info start
        // empty.
        CallManager.clear();
        ClientInfo client = new ClientInfo();
        client.setClientIP("127.0.0.1");
        CallManager.setClientInfo(client);
        CallInfo outer = new CallInfo("Outer.run", null);
        CallManager.pushCall(outer);
        CallInfo inner = new CallInfo();
        inner.setStatement("Inner.call");
        CallManager.pushCall(inner);

        assertSame(outer, inner.getParent());
        // The callid of a pushed call is its parent's plus one; for example, outer with id n gives
        // inner n+1.
        assertEquals(outer.getCallid() + 1, inner.getCallid());
        assertEquals("Outer.run\nInner.call\n", CallManager.getCallPath());

        // the caller's side: the innermost call travels in the client info
        ClientInfo sent = CallManager.getClientInfoForEJBCall();
        // The client info sent to the callee carries the innermost call's statement and id.
        assertEquals("Inner.call", sent.getParent());
        assertEquals(inner.getCallid(), sent.getParentid());

        // the callee's side (another thread): the stack restarts from the caller's call
        CallManager.clear();
        // After the restore, the call path holds only the caller's statement. A new CallInfo takes
        // that call as its parent and the next id, so parentid n gives callid n+1.
        CallManager.setClientInfoForEJBCall(sent);
        assertSame(sent, CallManager.getClientInfo());
        assertEquals("Inner.call\n", CallManager.getCallPath());
        CallInfo remote = new CallInfo();
        assertEquals(sent.getParentid() + 1, remote.getCallid());
        assertEquals("Inner.call", remote.getParent().getStatement());

        // Popping the restored caller entry empties the stack, and clear also drops the client
        // info.
        assertEquals("Inner.call", CallManager.popCall().getStatement());
        assertNull(CallManager.peekCall());
        CallManager.clear();
        assertNull(CallManager.getClientInfo());
    }
}
