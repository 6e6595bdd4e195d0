/*
 * Wraps a native VoiceTransBufferIn behind the object's lock: write adds bytes, ReadData fills the
 * given array and Free destroys the buffer. Each method checks buffer for null under that same
 * lock, so after Free, ReadData returns 0 and writes are dropped.
 */
package com.pelvaren.sdk.call;

import com.pelvaren.sdk.api.ULSService;
import com.pelvaren.sdk.natives.VoiceTransBufferIn;

public final class VoiceBuffer {
    protected VoiceTransBufferIn buffer = null;

    public VoiceBuffer() {
        this.buffer = new VoiceTransBufferIn();
        this.buffer.Init(ULSService.getContext());
    }

    public final synchronized void Free() {
        if (this.buffer != null) {
            this.buffer.Destroy();
        }
        this.buffer = null;
    }

    public final synchronized int ReadData(byte[] bArr) {
        int i;
        if (this.buffer != null) {
            i = this.buffer.ReadData(bArr);
        } else {
            i = 0;
        }
        return i;
    }

    public final synchronized void write(byte[] bArr, int offset, int length) {
        if (this.buffer != null) {
            this.buffer.Add(bArr, offset, length);
        }
    }
}
