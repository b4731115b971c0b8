package com.oppo.mobad.biz.proto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DevIdTest {

    @Test
    public void encodesWithItsAdapterAndDecodesBack() throws Exception {
        DevId devId = new DevId.Builder().imei("860000000000001").anId("a1b2c3").mac("02:00:00:00:00:00")
                .oaId("oa").vaId("va").build();
        byte[] bytes = DevId.ADAPTER.encode(devId);

        assertEquals(devId, DevId.ADAPTER.decode(bytes));
        assertEquals(bytes.length, DevId.ADAPTER.encodedSize(devId));
        // imei carries tag 1 although anId is declared first: the first key is field 1, length-delimited
        assertEquals(0x0A, bytes[0]);
    }

    @Test
    public void leavesOutNullFieldsAndKeepsUnknownOnes() throws Exception {
        DevId onlyImei = new DevId("860000000000001", null, null, null, null);
        DevId decoded = DevId.ADAPTER.decode(DevId.ADAPTER.encode(onlyImei));
        assertNull(decoded.anId);
        assertEquals("860000000000001", decoded.imei);

        // field 9, varint 1: unknown to DevId, kept through a decode and the builder
        byte[] withUnknown = DevId.ADAPTER.encode(onlyImei);
        byte[] bytes = new byte[withUnknown.length + 2];
        System.arraycopy(withUnknown, 0, bytes, 0, withUnknown.length);
        bytes[withUnknown.length] = 0x48;
        bytes[withUnknown.length + 1] = 0x01;
        DevId kept = DevId.ADAPTER.decode(bytes);
        assertEquals(2, kept.unknownFields().size());
        assertEquals(kept, kept.newBuilder().build());
    }
}
