/*
 * Stand-in for the audio device on machines without sound; not part of the game.
 * MicroEmulator's players need a javax.sound.sampled Clip, which such a machine cannot open.
 * This mixer provider (registered in META-INF/services) offers a Clip that accepts the audio,
 * keeps its position, loops and start/stop state in time, reports its events to its
 * listeners, and discards the sound.
 */
package stubs.audio;

import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider {
    static final int ANY = AudioSystem.NOT_SPECIFIED;

    static final Mixer.Info INFO = new Mixer.Info("Stand-in audio device", "stubs",
            "Accepts audio and discards it, for machines without sound", "1.0") { };

    /** Clips of PCM audio in any rate, size and channel count. */
    static final DataLine.Info CLIP_INFO = new DataLine.Info(Clip.class, new AudioFormat[] {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, ANY, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, ANY, ANY, ANY, ANY, ANY, true)
    }, ANY, ANY);

    /** The device thread: delivers line events in order and ends clips in time. */
    static final ScheduledExecutorService DEVICE = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in audio");
        t.setDaemon(true);
        return t;
    });

    static final StandInMixer MIXER = new StandInMixer();

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("Mixer not supported: " + info);
        }
        return MIXER;
    }

    /** Open state and listeners, shared by the mixer and its clips. */
    static class StandInLine implements Line {
        final Line.Info info;
        final Vector<LineListener> listeners = new Vector<LineListener>();
        boolean open;

        StandInLine(Line.Info info) {
            this.info = info;
        }

        public Line.Info getLineInfo() {
            return info;
        }

        public void open() throws LineUnavailableException {
            setOpen(true);
        }

        public void close() {
            setOpen(false);
        }

        public synchronized boolean isOpen() {
            return open;
        }

        /** Returns whether the state changed; reports OPEN or CLOSE if it did. */
        synchronized boolean setOpen(boolean o) {
            if (open == o) {
                return false;
            }
            open = o;
            fire(o ? LineEvent.Type.OPEN : LineEvent.Type.CLOSE, 0);
            return true;
        }

        public Control[] getControls() {
            return new Control[0];
        }

        public boolean isControlSupported(Control.Type type) {
            return false;
        }

        public Control getControl(Control.Type type) {
            throw new IllegalArgumentException("Unsupported control type: " + type);
        }

        public void addLineListener(LineListener l) {
            synchronized (listeners) {
                if (l != null && !listeners.contains(l)) {
                    listeners.addElement(l);
                }
            }
        }

        public void removeLineListener(LineListener l) {
            listeners.removeElement(l);
        }

        /** Queues the event for the listeners of this moment; the device thread delivers it. */
        final void fire(LineEvent.Type type, long position) {
            final LineEvent e = new LineEvent(this, type, position);
            final Object[] ls = listeners.toArray();
            DEVICE.execute(() -> {
                for (Object l : ls) {
                    ((LineListener) l).update(e);
                }
            });
        }
    }

    /** The mixer: any number of clips, no target lines, no synchronisation. */
    static final class StandInMixer extends StandInLine implements Mixer {
        final Vector<Line> clips = new Vector<Line>();

        StandInMixer() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() {
            return INFO;
        }

        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[] {CLIP_INFO};
        }

        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        public Line.Info[] getSourceLineInfo(Line.Info info) {
            return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
        }

        public Line.Info[] getTargetLineInfo(Line.Info info) {
            return new Line.Info[0];
        }

        public boolean isLineSupported(Line.Info info) {
            return info.matches(CLIP_INFO);
        }

        public Line getLine(Line.Info info) throws LineUnavailableException {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Line unsupported: " + info);
            }
            return new StandInClip();
        }

        public int getMaxLines(Line.Info info) {
            return isLineSupported(info) ? ANY : 0;
        }

        public Line[] getSourceLines() {
            return clips.toArray(new Line[0]);
        }

        public Line[] getTargetLines() {
            return new Line[0];
        }

        public void synchronize(Line[] lines, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization not supported");
        }

        public void unsynchronize(Line[] lines) {
            throw new IllegalArgumentException("Synchronization not supported");
        }

        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
            return false;
        }
    }

    /**
     * A clip whose position advances with wall time while it runs. It loops between its loop
     * points as asked, stops at its end and reports START and STOP; the audio is not kept.
     */
    static final class StandInClip extends StandInLine implements Clip {
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int frames;
        private int loopStart;
        private int loopEnd = -1;
        /** Loops left; LOOP_CONTINUOUSLY loops forever. */
        private int loops;
        /** Frame position at the time 'since' (System.nanoTime). */
        private long position;
        private long since;
        private boolean running;
        private ScheduledFuture<?> ending;

        StandInClip() {
            super(CLIP_INFO);
        }

        public void open() {
            throw new IllegalArgumentException("illegal call to open() in interface Clip");
        }

        /**
         * Only bufferSize is used here: the bytes in data from offset on are ignored. The frame
         * length comes from bufferSize alone, whereas the JDK's own clips load those bytes in
         * order to play them.
         */
        public void open(AudioFormat format, byte[] data, int offset, int bufferSize)
                throws LineUnavailableException {
            open(format, bufferSize);
        }

        /**
         * Reads the stream to its end only to count its bytes, then drops them, where the JDK's
         * clips keep them to play. A byte count that is not a whole number of frames loses the
         * remainder in the division in open(f, bytes).
         */
        public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
            byte[] buffer = new byte[4096];
            long bytes = 0;
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes += n;
            }
            open(stream.getFormat(), bytes);
        }

        private synchronized void open(AudioFormat f, long bytes) {
            if (f.getFrameSize() <= 0 || f.getFrameRate() <= 0) {
                throw new IllegalArgumentException("Unsupported format: " + f);
            }
            if (open) {
                throw new IllegalStateException("Clip is already open");
            }
            format = f;
            frames = (int) (bytes / f.getFrameSize());
            position = 0;
            loopStart = 0;
            loopEnd = -1;
            loops = 0;
            setOpen(true);
            MIXER.clips.addElement(this);
        }

        public synchronized void close() {
            stop();
            if (setOpen(false)) {
                MIXER.clips.removeElement(this);
            }
        }

        public synchronized void start() {
            if (!open || running) {
                return;
            }
            running = true;
            since = System.nanoTime();
            fire(LineEvent.Type.START, position);
            schedule();
        }

        public synchronized void stop() {
            sync();
            if (running) {
                halt();
            }
        }

        public synchronized void loop(int count) {
            if (!open) {
                return;
            }
            sync();
            loops = count;
            if (running) {
                schedule();
            } else {
                start();
            }
        }

        public synchronized void setLoopPoints(int start, int end) {
            if (start < 0 || start >= frames || end >= frames || (end != -1 && end < start)) {
                throw new IllegalArgumentException("Illegal loop points: " + start + ", " + end);
            }
            sync();
            loopStart = start;
            loopEnd = end;
            schedule();
        }

        public synchronized void setFramePosition(int frame) {
            sync();
            position = Math.max(0, Math.min(frame, frames));
            since = System.nanoTime();
            schedule();
        }

        public void setMicrosecondPosition(long microseconds) {
            setFramePosition((int) (microseconds * (double) getFormat().getFrameRate() / 1e6));
        }

        public synchronized int getFramePosition() {
            sync();
            return (int) position;
        }

        public long getLongFramePosition() {
            return getFramePosition();
        }

        public long getMicrosecondPosition() {
            return (long) (getFramePosition() * 1e6 / getFormat().getFrameRate());
        }

        public synchronized int getFrameLength() {
            return open ? frames : ANY;
        }

        public synchronized long getMicrosecondLength() {
            return open ? (long) (frames * 1e6 / format.getFrameRate()) : ANY;
        }

        public synchronized boolean isRunning() {
            sync();
            return running;
        }

        public boolean isActive() {
            return isRunning();
        }

        public synchronized AudioFormat getFormat() {
            return format;
        }

        public synchronized int getBufferSize() {
            return frames * format.getFrameSize();
        }

        public int available() {
            return 0;
        }

        public float getLevel() {
            return ANY;
        }

        /** Nothing is queued: the sound is discarded. */
        public void drain() {
        }

        public void flush() {
        }

        private int lastLoopFrame() {
            return loopEnd < 0 ? frames - 1 : loopEnd;
        }

        /** Brings the position up to now while running; stops at the end of the clip. */
        private void sync() {
            if (!running) {
                return;
            }
            double rate = format.getFrameRate();
            long n = (long) ((System.nanoTime() - since) * rate / 1e9);
            since += (long) (n * 1e9 / rate);
            int last = lastLoopFrame();
            if (loops != 0 && position <= last && n >= last + 1 - position) {
                n -= last + 1 - position;
                position = loopStart;
                if (loops > 0) {
                    loops--;
                }
                int length = last + 1 - loopStart;
                long k = loops < 0 ? n / length : Math.min(loops, n / length);
                n -= k * length;
                if (loops > 0) {
                    loops -= (int) k;
                }
            }
            position += n;
            if (position >= frames) {
                position = frames;
                halt();
            }
        }

        private void halt() {
            running = false;
            loops = 0;
            schedule();
            fire(LineEvent.Type.STOP, position);
        }

        /** Plans the end of play, unless the clip is stopped or loops forever. */
        private void schedule() {
            if (ending != null) {
                ending.cancel(false);
                ending = null;
            }
            int last = lastLoopFrame();
            if (!running || (loops < 0 && position <= last)) {
                return;
            }
            long left = frames - position;
            if (loops > 0 && position <= last) {
                left = last + 1 - position + (long) (loops - 1) * (last + 1 - loopStart) + frames - loopStart;
            }
            long delay = (long) Math.ceil(left * 1e9 / format.getFrameRate()) - (System.nanoTime() - since);
            ending = DEVICE.schedule(this::ended, Math.max(0, delay), TimeUnit.NANOSECONDS);
        }

        private synchronized void ended() {
            sync();
            if (running) {
                schedule();
            }
        }
    }
}
