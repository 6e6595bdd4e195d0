/*
 * Encodes bytes to Base64 text one buffer per call. process reads a slice of input, writes ASCII
 * characters into the inherited output array and records how many it wrote in outputLength.
 * Constructor flags fix padding, line wrapping, CRLF versus LF, and the alphabet. Up to two bytes
 * held in tail are joined with the new input first, and each call then flushes whatever is left,
 * with padding, so a call ends a complete encoding. The count field carries the position within
 * the current line from one call to the next.
 */
package com.pelvaren.sdk.api.tools;

/**
 * Base64编码器，支持标准字母表与URL安全字母表。
 */
@SuppressWarnings("all")
final class Base64Encoder extends Base64Coder {
	/** Indicates padding characters shall be added. */
    public final boolean padding;
    /** Indicates line breaks shall be added. */
    public final boolean lineBreaks;
    /**
     * True when flag 4 is set; each line break is then CR LF rather than LF alone.
     */
    public final boolean crlf;
    /** The alphabet in use (standard or URL safe). */
    private final byte[] alphabet;
	/** Number of input bytes held over in tail from the previous call. */
    int pendingBytes;
    /**
     * Groups of four characters still allowed on the current line. It starts at 19, so a full line
     * is 76 characters; it is -1 when wrapping is off, so decrementing moves it away from zero.
     */
    private int count;
    /** Holds input bytes left over from the previous call. */
    private final byte[] tail;
    /**
     * Index i maps a 6-bit value to its character; the two alphabets differ only in entries 62 and
     * 63.
     */
    private static final byte[] ALPHABET_STANDARD = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
        'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
        'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
        'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
        'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
        'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
        'w', 'x', 'y', 'z', '0', '1', '2', '3',
        '4', '5', '6', '7', '8', '9', '+', '/'
    };

    /**
     * Used when flag 8 is set; its last two characters avoid '+' and '/', which have special
     * meaning in URLs and file names.
     */
    private static final byte[] ALPHABET_URL_SAFE = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
        'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
        'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
        'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
        'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
        'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
        'w', 'x', 'y', 'z', '0', '1', '2', '3',
        '4', '5', '6', '7', '8', '9', '-', '_'
    };
    
	/**
     * Creates a Base64Encoder.
	 * @param flags 1: no padding, 2: no wrap, 4: CRLF, 8: URL safe
	 */
    public Base64Encoder( int flags ) {
        super();
        // output starts unset; the caller must assign an array large enough for the whole encoded
        // result before calling process.
        this.output = null;
        // Each flag bit is tested separately, so the bits combine; for example, flags 3 gives an
        // unpadded, unwrapped encoding.
        this.padding = ( flags & 1 ) == 0;
        this.lineBreaks = ( flags & 2 ) == 0;
        this.crlf = ( flags & 4 ) != 0;
        this.alphabet = ( flags & 8 ) == 0 ? ALPHABET_STANDARD
        		: ALPHABET_URL_SAFE;
        // Holds the 1 or 2 bytes that do not fill a 3-byte group.
        this.tail = new byte[2];
        this.pendingBytes = 0;
        this.count = lineBreaks ? 19 : -1;
    }
	
	/**
	 * Encodes input[offset, offset+length) into output starting at index 0, sets outputLength to
	 * the number of bytes written, and returns true. Example with padding and wrapping on: 5 input
	 * bytes give one full group of four characters, then the last 2 bytes give three characters,
	 * one '=' and a line feed, 9 bytes in all.
	 */
	public final boolean process( byte[] input, int offset, int length ) {
        final byte[] alphabet = this.alphabet;
        final byte[] output = this.output;
        int outArrayIndex = 0;
        // -1 marks that no group was formed from pending bytes; a real 24-bit group is never
        // negative.
        int combined = -1;
        // The line position is worked on in a local copy and written back at the end.
        int count = this.count;
        final int len = offset + length;
        int inArrayIndex = offset;

        switch( this.pendingBytes ) {
            case 0:
                // Nothing leftover
                break;
            case 1:
                // One byte leftover
                if( inArrayIndex + 2 <= len ) {
                    // 2 bytes from 'input', 3 total
                    combined = ( tail[0] & 0xff ) << 16 |
                        ( input[inArrayIndex++] & 0xff ) << 8 |
                        ( input[inArrayIndex++] & 0xff );
                    this.pendingBytes = 0;
                }
                break;
            case 2:
                // Two bytes leftover
                if( inArrayIndex + 1 <= len ) {
                    // 1 byte from 'input', 3 total
                    combined = ( tail[0] & 0xff ) << 16 |
                        ( tail[1] & 0xff ) << 8 |
                        ( input[inArrayIndex++] & 0xff );
                    this.pendingBytes = 0;
                }
                break;
        }
        // The group formed with pending bytes is emitted first, so output follows input order.
        if( combined != -1 ) {
            output[outArrayIndex++] = alphabet[( combined >> 18 ) & 0x3f];
            output[outArrayIndex++] = alphabet[( combined >> 12 ) & 0x3f];
            output[outArrayIndex++] = alphabet[( combined >> 6 ) & 0x3f];
            output[outArrayIndex++] = alphabet[combined & 0x3f];
            // Each group of four uses one slot on the line; at zero a line break is written and
            // the budget resets to 19.
            count--;
            if( count == 0 ) {
                if( this.crlf ) {
                    output[outArrayIndex++] = 13; /* CR */
                }
                output[outArrayIndex++] = 10; /* LF */
                count = 19;
            }
        }
        // Each pass packs three bytes into 24 bits and emits four 6-bit indexes, most significant
        // first.
        while( len - inArrayIndex >= 3 ) {
            int bits = ( input[inArrayIndex++] & 0xff ) << 16 |
                ( input[inArrayIndex++] & 0xff ) << 8 |
                ( input[inArrayIndex++] & 0xff );

            output[outArrayIndex++] = alphabet[( bits >> 18 ) & 0x3f];
            output[outArrayIndex++] = alphabet[( bits >> 12 ) & 0x3f];
            output[outArrayIndex++] = alphabet[( bits >> 6 ) & 0x3f];
            output[outArrayIndex++] = alphabet[bits & 0x3f];
            count--;
            if( count == 0 ) {
                if( this.crlf ) {
                    output[outArrayIndex++] = 13; /* CR */
                }
                output[outArrayIndex++] = 10; /* LF */
                count = 19;
            }
        }
        // Counting pending bytes as unread input, exactly one byte left means the last group has
        // one byte. Example: byte 0x4D gives bits 0x4D0, whose indexes 19 and 16 yield 'T' and
        // 'Q', followed by "==".
        if( inArrayIndex - this.pendingBytes == len - 1 ) {
            // One byte remains: two output characters
        	int skip = this.pendingBytes > 0 ? 1 : 0;
            int b0 = ( ( this.pendingBytes > 0 ) ? this.tail[0] : input[inArrayIndex++] ) & 0xff;
            int bits = b0 << 4;
            // Consumes the pending byte so that the assert below holds.
            this.pendingBytes -= skip;
            output[outArrayIndex++] = alphabet[( bits >> 6 ) & 0x3f];
            output[outArrayIndex++] = alphabet[bits & 0x3f];
            if( this.padding ) {
                output[outArrayIndex++] = '=';
                output[outArrayIndex++] = '=';
            }
            // With wrapping on, the encoding always ends with a line break after a partial group.
            if( this.lineBreaks ) {
                if( this.crlf ) {
                    output[outArrayIndex++] = 13; /* CR */
                }
                output[outArrayIndex++] = 10; /* LF */
            }
        } 
        else if( inArrayIndex - this.pendingBytes == len - 2 ) {
            // Two bytes remain: three output characters
        	int skip = this.pendingBytes > 1 ? 1 : 0;
            int b0 = ( ( this.pendingBytes > 1 ) ? this.tail[0] : input[inArrayIndex++] ) & 0xff;
            int b1 = ( ( this.pendingBytes > 0 ) ? this.tail[skip++] : input[inArrayIndex++] ) & 0xff;
            // Two bytes fill 16 of 18 bits. Shifting left by 2 leaves the low two bits zero, which
            // gives three 6-bit indexes plus one '=' of padding.
            int bits = ( b0 << 10 ) | ( b1 << 2 );
            this.pendingBytes -= skip;
            output[outArrayIndex++] = alphabet[( bits >> 12 ) & 0x3f];
            output[outArrayIndex++] = alphabet[( bits >> 6 ) & 0x3f];
            output[outArrayIndex++] = alphabet[bits & 0x3f];
            if( this.padding ) {
                output[outArrayIndex++] = '=';
            }
            if( this.lineBreaks ) {
                if( this.crlf ) {
                    output[outArrayIndex++] = 13; /* CR */
                }
                output[outArrayIndex++] = 10; /* LF */
            }
        } 
        else if( lineBreaks && outArrayIndex > 0 && count != 19 ) {
            if( crlf ) {
                output[outArrayIndex++] = 13; /* CR */
            }
            output[outArrayIndex++] = 10; /* LF */
        }
        // These run only with assertions enabled; they state that all input and pending bytes were
        // consumed.
        assert this.pendingBytes == 0;
        assert inArrayIndex == len;

        // outputLength tells the caller how much of output is valid; count is saved so the next
        // call continues the same line.
        this.outputLength = outArrayIndex;
        this.count = count;

        return true;
    }

}
