/*
 * Raw-typed event that passes no payload to its base class, so subscribers rely on the event's
 * class alone.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

/**
 * <p>描述：公会已解散
 */
public class ReceiveGangDissolvedEvent extends BaseGangReceiverEvent {


    /**
     * Calls the base class's no-argument constructor implicitly.
     */
    public ReceiveGangDissolvedEvent() {
    }


}
