/*
 * Stand-in for the sound device, which these machines lack: a synthesizer that opens, takes every
 * MIDI message its receivers are sent and plays nothing. The JDK's sequencer still plays MIDI files
 * through it. Not part of the MIDlet suite.
 */
package soundstub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;

public class SilentSynthesizer implements Synthesizer {
    static final Info INFO = new Info("Silent synthesizer", "stub", "Takes MIDI messages and plays nothing", "1.0") { };

    private final List<Receiver> receivers = new ArrayList<>();
    private boolean open;

    @Override
    public Info getDeviceInfo() {
        return INFO;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public synchronized void close() {
        open = false;
        receivers.clear();
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public long getMicrosecondPosition() {
        // -1 tells callers that timestamps are not supported, whereas the JDK's software
        // synthesizer reports its playing position.
        return -1;
    }

    @Override
    public int getMaxReceivers() {
        return -1;
    }

    @Override
    public int getMaxTransmitters() {
        return 0;
    }

    @Override
    public synchronized Receiver getReceiver() {
        Receiver receiver = new Receiver() {
            // send discards every message it gets, where a real synthesizer renders each one as
            // sound; close only drops the receiver from the list.
            @Override
            public void send(MidiMessage message, long timeStamp) {
            }

            @Override
            public void close() {
                synchronized (SilentSynthesizer.this) {
                    receivers.remove(this);
                }
            }
        };
        receivers.add(receiver);
        return receiver;
    }

    @Override
    public synchronized List<Receiver> getReceivers() {
        return new ArrayList<>(receivers);
    }

    @Override
    public Transmitter getTransmitter() {
        throw new UnsupportedOperationException("a synthesizer has no transmitter");
    }

    @Override
    public List<Transmitter> getTransmitters() {
        return Collections.emptyList();
    }

    @Override
    public int getMaxPolyphony() {
        return 0;
    }

    @Override
    public long getLatency() {
        return 0;
    }

    @Override
    public MidiChannel[] getChannels() {
        // No channels at all, unlike a real synthesizer, which gives one per MIDI channel, so code
        // indexing channels fails here.
        return new MidiChannel[0];
    }

    @Override
    public VoiceStatus[] getVoiceStatus() {
        return new VoiceStatus[0];
    }

    @Override
    public boolean isSoundbankSupported(Soundbank soundbank) {
        return false;
    }

    @Override
    public boolean loadInstrument(Instrument instrument) {
        return false;
    }

    @Override
    public void unloadInstrument(Instrument instrument) {
    }

    @Override
    public boolean remapInstrument(Instrument from, Instrument to) {
        return false;
    }

    @Override
    public Soundbank getDefaultSoundbank() {
        return null;
    }

    @Override
    public Instrument[] getAvailableInstruments() {
        return new Instrument[0];
    }

    @Override
    public Instrument[] getLoadedInstruments() {
        return new Instrument[0];
    }

    @Override
    public boolean loadAllInstruments(Soundbank soundbank) {
        return false;
    }

    @Override
    public void unloadAllInstruments(Soundbank soundbank) {
    }

    @Override
    public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
        return false;
    }

    @Override
    public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
    }
}
