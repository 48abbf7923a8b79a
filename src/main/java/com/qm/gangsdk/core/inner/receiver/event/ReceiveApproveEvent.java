/*
 * Declares no members of its own. Subscribers react to this class alone, since the manager keys on
 * its name.
 */
package com.qm.gangsdk.core.inner.receiver.event;

import com.qm.gangsdk.core.outer.receiver.base.BaseGangReceiverEvent;

public class ReceiveApproveEvent extends BaseGangReceiverEvent {
}
