package jp.co.galmemex.biz.util.rfid.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SGTIN96TagTest {

    @Test
    public void decodesTheFieldsOfAnSgtin96() {
        // The Tag Data Standard's SGTIN-96 example: urn:epc:tag:sgtin-96:3.0614141.812345.6789,
        // partition 5 (7-digit company prefix, 6-digit item reference).
        String epc = "3074257BF7194E4000001A85";
        assertEquals(0x30, Tag.getEpcHeader(epc));

        Map<String, Object> json = new HashMap<>();
        SGTIN96Tag.parse(epc).writeToJSON(json);
        assertEquals(3, json.get("filter"));
        assertEquals(5, json.get("partition"));
        assertEquals("0614141", json.get("companyPrefix"));
        assertEquals("812345", json.get("itemReference"));
        assertEquals(6789L, json.get("serial"));
    }

    @Test
    public void returnsNullForAnythingThatIsNotAValidSgtin96() {
        assertNull(SGTIN96Tag.parse("E2003412B802011526300000")); // another header
        assertNull(SGTIN96Tag.parse("3074257BF7194E4000001AZZ")); // not hex
        assertNull(SGTIN96Tag.parse("-074257BF7194E4000001A85")); // a sign BigInteger would take
        assertNull(SGTIN96Tag.parse("3074257BF7194E4000001A"));   // too short
        assertNull(SGTIN96Tag.parse("307C257BF7194E4000001A85")); // partition 7
        // Partition 6: the 20-bit company prefix 0xFFFFF = 1048575 needs 7 digits, not 6.
        assertNull(SGTIN96Tag.parse("301BFFFFC000000000000000"));
    }
}
