/*
 * Declares the SOAP operations SDI invokes when an order finishes: one per order kind, onFault for
 * failures, and prepare/notify pairs for creating and deleting passive pods. Each operation takes
 * one payload part, named orderFulfillment, fault or payload, and declares no result, so SDI gets
 * no reply data. Most payload types here carry no fields, so for those callbacks the operation
 * name alone tells the listener what happened.
 */
package oracle.tas.provision.client;

import javax.jws.WebParam;
import javax.jws.WebService;

import oracle.tas.provision.FaultType;
import oracle.tas.provision.client.types.ArchiveSystemOrderFulfillment;
import oracle.tas.provision.client.types.AssociateOrderFulfillment;
import oracle.tas.provision.client.types.CreateOrderFulfillment;
import oracle.tas.provision.client.types.DeleteOrderFulfillment;
import oracle.tas.provision.client.types.DeleteServiceArchiveOrderFulfillment;
import oracle.tas.provision.client.types.DeleteSystemArchiveOrderFulfillment;
import oracle.tas.provision.client.types.DisassociateOrderFulfillment;
import oracle.tas.provision.client.types.NotifyOperationCompletionResponsePayload;
import oracle.tas.provision.client.types.PrepareForCreateOnlyFaPassivePodResponsePayload;
import oracle.tas.provision.client.types.PrepareForDeleteOnlyFaPassivePodResponsePayload;
import oracle.tas.provision.client.types.UpdateOrderFulfillment;

/**
 * Callbacks that SDI sends, to the ReplyTo address of an order, when the order completes.
 * The WS-Addressing RelatesTo header of a callback carries the MessageID of the order.
 */
@WebService(name = "SDICallbackListener", targetNamespace = SDI.NAMESPACE)
public interface SDICallbackListener {
    void onCreateOrderComplete(@WebParam(name = "orderFulfillment") CreateOrderFulfillment orderFulfillment);

    void onDeleteOrderComplete(@WebParam(name = "orderFulfillment") DeleteOrderFulfillment orderFulfillment);

    /**
     * The only callback here whose payload type carries data: UpdateOrderFulfillment lists a
     * ServiceUpdateFulfillment per service, each with an operation status string and an AdminUser.
     */
    void onUpdateOrderComplete(@WebParam(name = "orderFulfillment") UpdateOrderFulfillment orderFulfillment);

    void onAssociateOrderComplete(@WebParam(name = "orderFulfillment") AssociateOrderFulfillment orderFulfillment);

    void onDisassociateOrderComplete(@WebParam(name = "orderFulfillment") DisassociateOrderFulfillment orderFulfillment);

    void onArchiveSystemOrderComplete(@WebParam(name = "orderFulfillment") ArchiveSystemOrderFulfillment orderFulfillment);

    void onDeleteSystemArchiveOrderComplete(@WebParam(name = "orderFulfillment") DeleteSystemArchiveOrderFulfillment orderFulfillment);

    void onDeleteServiceArchiveOrderComplete(@WebParam(name = "orderFulfillment") DeleteServiceArchiveOrderFulfillment orderFulfillment);

    /**
     * FaultType has no fields, so a listener learns only that a fault occurred, not which one.
     */
    void onFault(@WebParam(name = "fault") FaultType fault);

    /**
     * Passive pod creation takes two callbacks, prepare and then notify.
     */
    void onPrepareForCreateOnlyPassivePodComplete(@WebParam(name = "payload") PrepareForCreateOnlyFaPassivePodResponsePayload payload);

    /**
     * This payload type is shared with onNotifyDeleteOnlyFaPodComplete, so only the operation
     * tells create from delete.
     */
    void onNotifyCreateOnlyPassivePodComplete(@WebParam(name = "payload") NotifyOperationCompletionResponsePayload payload);

    void onPrepareForDeleteOnlyFaPodComplete(@WebParam(name = "payload") PrepareForDeleteOnlyFaPassivePodResponsePayload payload);

    void onNotifyDeleteOnlyFaPodComplete(@WebParam(name = "payload") NotifyOperationCompletionResponsePayload payload);
}
