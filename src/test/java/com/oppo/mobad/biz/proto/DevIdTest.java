package com.oppo.mobad.biz.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DevIdTest {

    @Test
    public void encodesByTagLeavesOutNullFieldsAndKeepsUnknownOnes() throws Exception {
        DevId onlyImei = new DevId("860000000000001", null, null, null, null);
        byte[] encoded = DevId.ADAPTER.encode(onlyImei);
        // imei carries tag 1 although anId is declared first: the first key is field 1, length-delimited
        assertEquals(0x0A, encoded[0]);
        DevId decoded = DevId.ADAPTER.decode(encoded);
        assertNull(decoded.anId);
        assertEquals(onlyImei, decoded);

        // field 9, varint 1: unknown to DevId, kept through a decode and the builder
        byte[] bytes = new byte[encoded.length + 2];
        System.arraycopy(encoded, 0, bytes, 0, encoded.length);
        bytes[encoded.length] = 0x48;
        bytes[encoded.length + 1] = 0x01;
        DevId kept = DevId.ADAPTER.decode(bytes);
        assertEquals(2, kept.unknownFields().size());
        assertEquals(kept, kept.newBuilder().build());
    }
}
