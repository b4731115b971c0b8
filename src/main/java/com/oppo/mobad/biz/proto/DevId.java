/*
 * Defines an immutable protobuf message of five optional string fields, with Wire's builder and
 * adapter wired together around it. DevIdAdapter writes set fields in tag order 1 to 5 and then
 * appends any unknown bytes. When reading, it fills a Builder and produces the message through
 * Builder.build. newBuilder copies a message back into a Builder, so a change is copy, set, build.
 * Unknown fields travel with every message and count toward equality, hashing and encoded size.
 */
package com.oppo.mobad.biz.proto;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class DevId extends Message<DevId, DevId.Builder> {
    /**
     * The shared adapter is passed to Message's constructor, so each instance serializes through
     * DevIdAdapter.
     */
    public static final ProtoAdapter<DevId> ADAPTER = new DevIdAdapter();
    public static final String DEFAULT_ANID = "";
    public static final String DEFAULT_IMEI = "";
    public static final String DEFAULT_MAC = "";
    public static final String DEFAULT_OAID = "";
    public static final String DEFAULT_VAID = "";
    private static final long serialVersionUID = 0;
    /**
     * Field tags, not declaration order, fix the wire order: imei is tag 1 and anId is tag 2.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String anId;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
    public final String imei;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String mac;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 4)
    public final String oaId;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 5)
    public final String vaId;

    public DevId(String imei, String anId, String mac, String oaId, String vaId) {
        this(imei, anId, mac, oaId, vaId, ByteString.EMPTY);
    }

    /**
     * Any field may be null, which means the field is absent; encode, toString and hashCode all
     * skip or zero null fields.
     */
    public DevId(String imei, String anId, String mac, String oaId, String vaId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.imei = imei;
        this.anId = anId;
        this.mac = mac;
        this.oaId = oaId;
        this.vaId = vaId;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.imei = this.imei;
        builder.anId = this.anId;
        builder.mac = this.mac;
        builder.oaId = this.oaId;
        builder.vaId = this.vaId;
        // Unknown fields are carried over, so a copy keeps bytes this class could not parse.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DevId)) {
            return false;
        }
        DevId o = (DevId) other;
        // Unknown fields take part in the comparison, so two messages with equal named fields but
        // different unparsed bytes are not equal.
        if (!unknownFields().equals(o.unknownFields()) || !Internal.equals(this.imei, o.imei) || !Internal.equals(this.anId, o.anId) || !Internal.equals(this.mac, o.mac) || !Internal.equals(this.oaId, o.oaId) || !Internal.equals(this.vaId, o.vaId)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The inherited hashCode field caches the result, and zero means not yet computed; a hash
        // that really comes out as zero is recomputed on every call.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int prefix = (unknownFields().hashCode() * 37) + (this.imei != null ? this.imei.hashCode() : 0);
        // Each step multiplies the running value by 37 and adds the next field's hash, in the
        // order imei, anId, mac, oaId, vaId, with null counting as 0.
        int computed = (((((((prefix * 37) + (this.anId != null ? this.anId.hashCode() : 0)) * 37) + (this.mac != null ? this.mac.hashCode() : 0)) * 37) + (this.oaId != null ? this.oaId.hashCode() : 0)) * 37) + (this.vaId != null ? this.vaId.hashCode() : 0);
        this.hashCode = computed;
        return computed;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.imei != null) {
            builder.append(", imei=").append(this.imei);
        }
        if (this.anId != null) {
            builder.append(", anId=").append(this.anId);
        }
        if (this.mac != null) {
            builder.append(", mac=").append(this.mac);
        }
        if (this.oaId != null) {
            builder.append(", oaId=").append(this.oaId);
        }
        if (this.vaId != null) {
            builder.append(", vaId=").append(this.vaId);
        }
        // Every part starts with ", ", so replacing the first two characters turns the leading
        // separator into the prefix. With only imei "x" set, ", imei=x" becomes "DevId{imei=x}".
        // With nothing set, the builder is empty and replace clamps its end, giving "DevId{}".
        StringBuilder result = builder.replace(0, 2, "DevId{");
        result.append('}');
        return result.toString();
    }

    private static final class DevIdAdapter extends ProtoAdapter<DevId> {
        DevIdAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, DevId.class);
        }

        public int encodedSize(DevId value) {
            int vaIdSize = 0;
            // Each present string costs a key byte, a length varint and its UTF-8 bytes. For
            // example, imei "abc" under tag 1 adds 1+1+3 = 5.
            int size = (value.imei != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.imei) : 0) + (value.anId != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.anId) : 0) + (value.mac != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.mac) : 0) + (value.oaId != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.oaId) : 0);
            if (value.vaId != null) {
                vaIdSize = ProtoAdapter.STRING.encodedSizeWithTag(5, value.vaId);
            }
            // This total must match what encode writes, including the raw unknown bytes.
            return size + vaIdSize + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, DevId value) throws IOException {
            if (value.imei != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.imei);
            }
            if (value.anId != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.anId);
            }
            if (value.mac != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.mac);
            }
            if (value.oaId != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.oaId);
            }
            if (value.vaId != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.vaId);
            }
            // Unknown fields go last, as already-encoded bytes, after the known tags.
            writer.writeBytes(value.unknownFields());
        }

        public DevId decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                // nextTag returns -1 once the message's bytes are used up, which ends the loop.
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            // If a tag repeats in the input, the later value overwrites the
                            // earlier one in the builder.
                            builder.imei(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 2:
                            builder.anId(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 3:
                            builder.mac(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 4:
                            builder.oaId(ProtoAdapter.STRING.decode(reader));
                            break;
                        case 5:
                            builder.vaId(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // Unrecognized tags are decoded raw by their wire encoding and kept,
                            // so re-encoding preserves them.
                            FieldEncoding peekFieldEncoding = reader.peekFieldEncoding();
                            Object value = peekFieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, peekFieldEncoding, value);
                            break;
                    }
                } else {
                    // endMessage must pair with the token from beginMessage before the message is
                    // built.
                    reader.endMessage(token);
                    return builder.build();
                }
            }
        }

        /**
         * Redaction clears only the unknown fields, and all five named strings are kept as they
         * are.
         */
        public DevId redact(DevId value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Setters are mutable and chainable. build can be called repeatedly, and each call makes a new
     * immutable message from the current values.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<DevId, Builder> {
        public String anId;
        public String imei;
        public String mac;
        public String oaId;
        public String vaId;

        public Builder imei(String imei) {
            this.imei = imei;
            return this;
        }

        public Builder anId(String anId) {
            this.anId = anId;
            return this;
        }

        public Builder mac(String mac) {
            this.mac = mac;
            return this;
        }

        public Builder oaId(String oaId) {
            this.oaId = oaId;
            return this;
        }

        public Builder vaId(String vaId) {
            this.vaId = vaId;
            return this;
        }

        public DevId build() {
            // buildUnknownFields supplies the unparsed bytes gathered by addUnknownField or
            // addUnknownFields.
            return new DevId(this.imei, this.anId, this.mac, this.oaId, this.vaId, super.buildUnknownFields());
        }
    }
}
