/*
 * Builds each reply class from a space-separated key=value string and from an XML string, then
 * checks the values its getters read. A missing key or element reads as null. A non-numeric
 * authcode reads as -1, while its text is kept in mAuthcodeString. Given the JSON format constant,
 * delimited text yields no status.
 */
package edu.normerix.aits.billing.engine.tclink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class TCResponseTest implements TCConstants {

    @Test
    public void delimitedApprovalIsReadByKey() throws Exception {
        // Each pair is read by its key; avs is present in the reply but not asserted here.
        TCApprovedResponse rsp = new TCApprovedResponse(
                "status=approved transid=025-0000042 billingid=B1X2Y3 authcode=123456 avs=0", DELIMITED);
        assertEquals("approved", rsp.getStatus());
        assertEquals("025-0000042", rsp.getTransId());
        assertEquals("B1X2Y3", rsp.getBillingId());
        assertEquals(123456, rsp.getAuthcode());
    }

    @Test
    public void delimitedApprovalWithoutNumericAuthcodeGivesMinusOne() throws Exception {
        TCApprovedResponse rsp = new TCApprovedResponse("status=approved authcode=ABC123", DELIMITED);
        // The authcode text has letters, so the int getter gives -1 while the raw text is still
        // kept.
        assertEquals(-1, rsp.getAuthcode());
        assertEquals("ABC123", rsp.mAuthcodeString);
        // The reply has no transid key at all, so the getter returns null.
        assertNull(rsp.getTransId());
    }

    @Test
    public void xmlApprovalReadsItsElements() throws Exception {
        TCApprovedResponse rsp = new TCApprovedResponse("<response><status>approved</status><authcode>777</authcode>"
                + "<transid>T9</transid><avs>2</avs></response>", XML);
        assertEquals(777, rsp.getAuthcode());
        assertEquals("T9", rsp.getTransId());
        assertEquals(2, rsp.getAvs());
        // The XML reply has no billingid element, so the getter returns null.
        assertNull(rsp.getBillingId());
    }

    @Test
    public void otherResponsesReadTheirFieldsInBothFormats() throws Exception {
        TCAcceptedResponse accepted = new TCAcceptedResponse("status=accepted transid=025-1 billingid=B7", DELIMITED);
        assertEquals("B7", accepted.getBillingId());
        assertEquals("025-1", new TCAcceptedResponse("<r><status>accepted</status><transid>025-1</transid></r>", XML).getTransId());
        assertEquals("decline", new TCDeclinedResponse("status=declined declinetype=decline", DELIMITED).getDeclineType());
        assertEquals("cvv", new TCDeclinedResponse("<r><status>declined</status><declinetype>cvv</declinetype></r>", XML).getDeclineType());
        TCBadDataResponse bad = new TCBadDataResponse("status=baddata error=badformat offenders=cc", DELIMITED);
        // error and offenders are separate fields read from the same bad-data reply.
        assertEquals("badformat cc", bad.getError() + " " + bad.getOffenders());
        assertEquals("exp", new TCBadDataResponse("<r><status>baddata</status><error>e</error><offenders>exp</offenders></r>", XML).getOffenders());
        assertEquals("cantconnect", new TCErrorResponse("status=error errortype=cantconnect", DELIMITED).getErrorType());
        // The same kind of delimited text given with the JSON constant yields a null status.
        assertNull(new TCErrorResponse("status=error", JSON).getStatus());
    }
}
