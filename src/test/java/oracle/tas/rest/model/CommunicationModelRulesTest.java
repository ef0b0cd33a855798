/*
 * Tests rules in the communication model: which delivery channels each recipient channel carries
 * and whether a type supports one, how a recipient display name is built, how service instance and
 * enrollment ids are formed, how effective dates fall back to the communication, and that a
 * service instance list wrapper can grow.
 */
package oracle.tas.rest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.tas.rest.model.CommunicationRecipient.CommunicationRecipientChannel;
import oracle.tas.rest.model.Subscription.SubscriptionCategory;

import org.junit.Test;

public class CommunicationModelRulesTest {

    @Test
    public void channelsAndTypeSupport() {
        assertTrue(CommunicationRecipientChannel.EMAIL_SMS.hasEmail() && CommunicationRecipientChannel.EMAIL_SMS.hasSms());
        assertTrue(CommunicationRecipientChannel.EMAIL.hasEmail() && !CommunicationRecipientChannel.EMAIL.hasSms());
        assertTrue(CommunicationRecipientChannel.SMS.hasSms() && !CommunicationRecipientChannel.SMS.hasEmail());
        // NONE carries neither email nor SMS.
        assertFalse(CommunicationRecipientChannel.NONE.hasEmail() || CommunicationRecipientChannel.NONE.hasSms());

        CommunicationType type = new CommunicationType();
        // A type with no supported channels set answers false rather than failing.
        assertFalse(type.hasSupportForChannel(CommunicationRecipientChannel.EMAIL));
        type.setSupportedChannels(Arrays.asList(CommunicationRecipientChannel.EMAIL));
        assertTrue(type.hasSupportForChannel(CommunicationRecipientChannel.EMAIL));
        assertFalse(type.hasSupportForChannel(CommunicationRecipientChannel.SMS));
    }

    @Test
    public void displayNameFallsBackToEmail() {
        CommunicationRecipient r = new CommunicationRecipient();
        r.setEmailAddress("a@example.com");
        // With only an email the name is the email; a last name replaces it, and first and last
        // name are joined by a space.
        assertEquals("a@example.com", r.buildDisplayName());
        r.setLastName("Doe");
        assertEquals("Doe", r.buildDisplayName());
        r.setFirstName("Jane");
        assertEquals("Jane Doe", r.buildDisplayName());
    }

    @Test
    public void serviceInstanceIdsMatchEnrollmentIds() {
        GenericServiceInstance si = new GenericServiceInstance();
        si.setSubscriptionId("s1");
        si.setServiceInstanceId("x1");
        // The id prefix follows the kind: "sub:" plus the subscription id by default, "cesi:" plus
        // the service instance id for CLOUD_CREDIT, and "csi:" plus the credit service instance id
        // once that is set.
        assertEquals("sub:s1", si.getId());
        si.setServiceInstanceCategory(SubscriptionCategory.CLOUD_CREDIT);
        assertEquals("cesi:x1", si.getId());
        si.setCreditServiceInstanceId("c1");
        assertEquals("csi:c1", si.getId());

        CommunicationRecipientEnrollment enr = new CommunicationRecipientEnrollment();
        // An enrollment with no target gives null.
        assertNull(enr.getEnrollmentServiceInstanceId());
        CreditEntitlementServiceInstance cesi = new CreditEntitlementServiceInstance();
        cesi.setId("x1");
        enr.setEnrollmentTarget(new CommunicationTarget());
        enr.getEnrollmentTarget().setCreditEntitlementServiceInstance(cesi);
        assertEquals("cesi:x1", enr.getEnrollmentServiceInstanceId());
        CreditServiceInstance csi = new CreditServiceInstance();
        csi.setId("c1");
        enr.setEnrollmentCreditServiceInstance(csi);
        // With a credit service instance the enrollment gives "csi:c1", the same string as the
        // service instance above, so the two id schemes can be compared directly.
        assertEquals(si.getId(), enr.getEnrollmentServiceInstanceId());
    }

    @Test
    public void effectiveDatesFallBackToCommunication() {
        Communication c = new Communication();
        c.setStartDate(new Date(1000));
        c.setEndDate(new Date(2000));
        GenericServiceInstance si = new GenericServiceInstance();
        // With no dates of its own the instance takes the communication's; once set, its own 1500
        // and 1800 win.
        assertEquals(new Date(1000), si.getEffectiveStartDate(c));
        assertEquals(new Date(2000), si.getEffectiveEndDate(c));
        si.setStartDate(new Date(1500));
        si.setEndDate(new Date(1800));
        assertEquals(new Date(1500), si.getEffectiveStartDate(c));
        assertEquals(new Date(1800), si.getEffectiveEndDate(c));
    }

    @Test
    public void cesiWrapperListGrows() {
        List<CreditEntitlementServiceInstance> empty = Collections.emptyList();
        CreditEntitlementServiceInstances cesis = new CreditEntitlementServiceInstances(empty);
        // add would throw on Collections.emptyList() itself, so this passing requires the wrapper
        // to hold a separate mutable list.
        cesis.getItems().add(new CreditEntitlementServiceInstance());
        assertEquals(1, cesis.getItems().size());
    }
}
