// Stands in for libtest-runtime.so, the native encoder behind com.ku6.duanku.encode.DuankuEncoder, on
// the Robolectric host: jcodec encodes each Bitmap as H.264 into an MP4 at the output path, every frame
// lasting until the next one's pts (ms), and decodes the MP3 music into its PCM audio track: from the
// song's start for the video's length (repeated or cut), faded in and out over fadeIn and fadeOut (ms).
// The bit rates and each frame's effect flag are not applied.
package stubhost;

import android.graphics.Bitmap;

import com.ku6.duanku.encode.DuankuEncoder;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.mpa.Mp3Decoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp3.MPEGAudioDemuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.containers.mp4.muxer.PCMMP4MuxerTrack;
import org.jcodec.scale.ColorUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(DuankuEncoder.class)
public class ShadowDuankuEncoder {
    private static final Map<Integer, Encoder> ENCODERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_HANDLE = new AtomicInteger(1);

    private static class Encoder {
        SeekableByteChannel out;
        MP4Muxer muxer;
        MuxerTrack track;
        final H264Encoder h264 = H264Encoder.createH264Encoder();
        int frameMs;
        long frameNo;
        Packet last;
        long videoMs;
        AudioFormat format;
        short[] song; // the music's samples, channels interleaved
        PCMMP4MuxerTrack audio;
        int fadeIn, fadeOut;
    }

    /**
     * The empty __staticInitializer__ tells Robolectric to skip DuankuEncoder's own static
     * initializer, so none of it runs on the host.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Arguments as ScreenShotService passes them: music path, output path, width, height, fps, then rates and fades. */
    @Implementation
    protected int DuankuEncoderInit(String music, String output, int width, int height, int fps, int videoBitRate,
            int audio, int audioBitRate, int fadeIn, int fadeOut, int flag) {
        if (output == null || width <= 0 || height <= 0 || fps <= 0) {
            return 0;
        }
        Encoder e = new Encoder();
        try {
            e.out = NIOUtils.writableChannel(new File(output));
            e.muxer = MP4Muxer.createMP4MuxerToChannel(e.out);
            e.track = e.muxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            decode(music, e);
            e.audio = e.muxer.addPCMAudioTrack(e.format);
        } catch (IOException ex) {
            NIOUtils.closeQuietly(e.out);
            return 0;
        }
        e.frameMs = 1000 / fps;
        e.fadeIn = fadeIn;
        e.fadeOut = fadeOut;
        int handle = NEXT_HANDLE.getAndIncrement();
        ENCODERS.put(handle, e);
        return handle;
    }

    @Implementation
    protected int DuankuEncoderEncode(int handle, Bitmap bitmap, int pts, int effect) {
        Encoder e = ENCODERS.get(handle);
        if (e == null) {
            return -1;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        Picture rgb = Picture.create(w, h, ColorSpace.RGB);
        byte[] data = rgb.getPlaneData(0);
        for (int i = 0; i < argb.length; i++) {
            data[3 * i] = (byte) (((argb[i] >> 16) & 0xff) - 128);
            data[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
            data[3 * i + 2] = (byte) ((argb[i] & 0xff) - 128);
        }
        Picture yuv = Picture.create(w, h, ColorSpace.YUV420J);
        ColorUtil.getTransform(ColorSpace.RGB, ColorSpace.YUV420J).transform(rgb, yuv);
        VideoEncoder.EncodedFrame frame = e.h264.encodeFrame(yuv, ByteBuffer.allocate(e.h264.estimateBufferSize(yuv)));
        try {
            // A frame's duration is known only when the next one comes.
            addLast(e, pts);
        } catch (IOException ex) {
            return -1;
        }
        e.last = Packet.createPacket(frame.getData(), pts, 1000, 0, e.frameNo++,
                frame.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null);
        return 0;
    }

    private static void addLast(Encoder e, long nextPts) throws IOException {
        if (e.last != null) {
            e.last.setDuration(Math.max(1, nextPts - e.last.getPts()));
            e.track.addFrame(e.last);
            e.videoMs += e.last.getDuration();
        }
    }

    /** The whole MP3 decoded to 16-bit samples. */
    private static void decode(String music, Encoder e) throws IOException {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(music))) {
            MPEGAudioDemuxer mp3 = new MPEGAudioDemuxer(in);
            Mp3Decoder decoder = new Mp3Decoder();
            for (Packet p; (p = mp3.nextFrame()) != null; ) {
                if (e.format == null) {
                    e.format = decoder.getCodecMeta(p.getData().duplicate()).getFormat();
                }
                ByteBuffer frame = decoder.decodeFrame(p.getData(), ByteBuffer.allocate(1 << 14)).getData();
                pcm.write(frame.array(), 0, frame.limit());
            }
        }
        if (pcm.size() == 0) {
            throw new IOException("no MP3 frames in " + music);
        }
        e.song = new short[pcm.size() / 2];
        ByteBuffer.wrap(pcm.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(e.song);
    }

    /** The song from its start for the video's length, repeated or cut, faded in and out. */
    private static ByteBuffer music(Encoder e) {
        int channels = e.format.getChannels(), rate = e.format.getSampleRate();
        int frames = (int) (e.videoMs * rate / 1000);
        double in = Math.max(1, e.fadeIn * rate / 1000.0), out = Math.max(1, e.fadeOut * rate / 1000.0);
        ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            double gain = Math.min(1, Math.min(i / in, (frames - 1 - i) / out));
            for (int c = 0; c < channels; c++) {
                pcm.putShort((short) (e.song[(i * channels + c) % e.song.length] * gain));
            }
        }
        pcm.flip();
        return pcm;
    }

    @Implementation
    protected int DuankuEncoderRelease(int handle) {
        Encoder e = ENCODERS.remove(handle);
        if (e == null) {
            return -1;
        }
        try {
            addLast(e, e.last == null ? 0 : e.last.getPts() + e.frameMs);
            e.audio.addSamples(music(e));
            e.muxer.finish();
            return 0;
        } catch (IOException ex) {
            return -1;
        } finally {
            NIOUtils.closeQuietly(e.out);
        }
    }
}
