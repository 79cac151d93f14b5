/*
 * The playback calls shared by screens and the service: transport, a queue of song ids with a
 * current index, shuffle and repeat modes, and sound settings. Every call declares
 * RemoteException, so Java callers must catch it even when the implementation runs locally.
 */
package com.ixvodex.media.service;

import android.os.RemoteException;

/**
 * What the screens ask of the playback service. Times are in milliseconds.
 */
public interface IMediaPlaybackService {
    long position() throws RemoteException;

    long duration() throws RemoteException;

    long getAudioId() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void prev() throws RemoteException;

    void next() throws RemoteException;

    void seek(long pos) throws RemoteException;

    /**
     * Replaces the queue with these ids and starts the song at position.
     */
    void open(long[] list, int position) throws RemoteException;

    long[] getQueue() throws RemoteException;

    int getQueuePosition() throws RemoteException;

    void setQueuePosition(int index) throws RemoteException;

    void moveQueueItem(int from, int to) throws RemoteException;

    /**
     * Like open, but nothing starts playing.
     */
    void enqueueNoAction(long[] list, int position) throws RemoteException;

    void setShuffleMode(int shuffleMode) throws RemoteException;

    void setRepeatMode(int repeatMode) throws RemoteException;

    /**
     * One gain per band, each named by its centre frequency.
     */
    void updateEQ(double eq60, double eq150, double eq400, double eq1k, double eq3k, double eq8k, double eq16k) throws RemoteException;

    void updateBass(double range, double gain) throws RemoteException;

    void updateTreble(double range, double gain) throws RemoteException;

    void updateLeftRight(double right, double left) throws RemoteException;
}
