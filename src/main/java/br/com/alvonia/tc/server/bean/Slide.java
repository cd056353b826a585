/*
 * Mutable holder for one slide's settings: a main file, a memory value, a duration, a repetition
 * count, a position index and the Sc504Connection it is tied to. No setter checks its value, so
 * zero, negative or null values are stored as given.
 */
package br.com.alvonia.tc.server.bean;

import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;

public class Slide {

    private String mainFile;
    private String memory;
    private int duration;
    private int repetitions;
    private int index;
    private Sc504Connection connection;

    /**
     * Constructors
     */
    public Slide() {
    }

    /**
     * Fills only the first four fields; index stays 0 and connection null until setIndex and
     * setConnection are called.
     */
    public Slide(String mainFile, String memory, int duration, int repetitions) {
        this.mainFile = mainFile;
        this.memory = memory;
        this.duration = duration;
        this.repetitions = repetitions;
    }

    public String getMainFile() {
        return mainFile;
    }

    public void setMainFile(String mainFile) {
        this.mainFile = mainFile;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setConnection(final Sc504Connection connect) {
        this.connection = connect;
    }

    public Sc504Connection getConnection() {
        return this.connection;
    }

}
