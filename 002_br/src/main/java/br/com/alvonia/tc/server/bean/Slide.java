/*
 * Mutable data holder for one slide entry: its main file, memory, duration and repetition count
 * come from the four-argument constructor or setters, and its index and connection come only from
 * setters.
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
     * Leaves every field at its default until the setters run: null for the strings and the
     * connection, 0 for the numbers.
     */
    public Slide() {
        
    }
    
    /**
     * Index and connection stay at 0 and null here, so callers must set them afterwards.
     */
    public Slide(String mainFile, String memory, int duration, int repetitions) {
        this.mainFile = mainFile;
        this.memory = memory;
        this.duration = duration;
        this.repetitions = repetitions;
    }

    public String getMainFile() {
        return this.mainFile;
    }

    public void setMainFile(String mainFile) {
        this.mainFile = mainFile;
    }

    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRepetitions() {
        return this.repetitions;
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
    
    public void setConnection(Sc504Connection connect) {
        this.connection = connect;
    }
    
}
