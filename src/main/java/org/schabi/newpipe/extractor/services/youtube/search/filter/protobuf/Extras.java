/*
 * Holds one optional proto2 boolean, field tag 1, as an immutable Wire message and converts it to
 * and from protobuf bytes. Values are built through the constructors or Builder.build, and
 * ProtoAdapter_Extras reads and writes the wire format. Tags it does not recognize are kept as raw
 * bytes in unknownFields, so they survive a decode and re-encode. equals and hashCode cover both
 * verbatim and those unknown bytes.
 */
package org.schabi.newpipe.extractor.services.youtube.search.filter.protobuf;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.ReverseProtoWriter;
import com.squareup.wire.Syntax;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class Extras extends Message<Extras, Extras.Builder> {
    private static final long serialVersionUID = 0L;
    public static final ProtoAdapter<Extras> ADAPTER = new ProtoAdapter_Extras();
    public static final Boolean DEFAULT_VERBATIM = false;
    
    @WireField(
        tag = 1, 
        adapter = "com.squareup.wire.ProtoAdapter#BOOL"
    )
    public final Boolean verbatim;

    public Extras(Boolean verbatim) {
        this(verbatim, ByteString.EMPTY);
    }

    public Extras(Boolean verbatim, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.verbatim = verbatim;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.verbatim = this.verbatim;
        // Carrying the unknown bytes over lets newBuilder().build() produce a message equal to
        // this one.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof Extras)) {
            return false;
        } else {
            Extras o = (Extras)other;
            return this.unknownFields().equals(o.unknownFields()) 
                    && Internal.equals(this.verbatim, o.verbatim);
        }
    }

    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning "not yet computed".
        int result = this.hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // A null verbatim adds 0, so it hashes the same as the unknown fields alone.
            result = result * 37 + (this.verbatim != null ? this.verbatim.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();

        if (this.verbatim != null) {
            builder.append(", verbatim=");
            builder.append(this.verbatim);
        }

        // Overwrites the leading ", " of the first appended field with the prefix, so true gives
        // "Extras{verbatim=true}". When verbatim is null the buffer is empty, replace clamps its
        // end to length 0, and the result is "Extras{}".
        return builder.replace(0, 2, "Extras{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Extras, Builder> {
        public Boolean verbatim;

        public Builder() {
        }

        public Builder verbatim(Boolean verbatim) {
            this.verbatim = verbatim;
            return this;
        }

        public Extras build() {
            return new Extras(this.verbatim, super.buildUnknownFields());
        }
    }

    private static final class ProtoAdapter_Extras extends ProtoAdapter<Extras> {
        public ProtoAdapter_Extras() {
            super(FieldEncoding.LENGTH_DELIMITED, Extras.class, 
                    "type.googleapis.com/youtubesearchfilter.Extras", 
                    Syntax.PROTO_2, null, "youtube-content-and-sort-filters.proto");
        }

        public int encodedSize(Extras value) {
            // For verbatim=true this is 2 bytes, one key byte (tag 1, varint) and one value byte,
            // plus the unknown bytes copied verbatim.
            return ProtoAdapter.BOOL.encodedSizeWithTag(1, value.verbatim) 
                + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, Extras value) throws IOException {
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.verbatim);
            writer.writeBytes(value.unknownFields());
        }

        /**
         * ReverseProtoWriter fills its output back to front, so writing unknown fields first
         * places them after tag 1, the same order as the forward encode.
         */
        public void encode(ReverseProtoWriter writer, Extras value) throws IOException {
            writer.writeBytes(value.unknownFields());
            ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.verbatim);
        }

        public Extras decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                // nextTag returns -1 at the end of the message, and only then are the buffered
                // unknown fields attached.
                if (tag == -1) {
                    builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
                    return builder.build();
                }

                switch (tag) {
                    case 1: {
                        // If tag 1 appears more than once, each value overwrites the last, so the
                        // final one wins.
                        builder.verbatim(ProtoAdapter.BOOL.decode(reader));
                        break;
                    }
                    default: {
                        // Unrecognized tags are buffered by the reader rather than dropped, and
                        // come back from endMessageAndGetUnknownFields.
                        reader.readUnknownField(tag);
                    }
                }
            }
        }

        public Extras redact(Extras value) {
            // Only the unknown fields are removed, and verbatim is kept as it is.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

}
