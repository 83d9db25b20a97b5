package com.ai.appframe2.monitor;

/**
 * A thread's call sequence number as CallManager keeps it.
 */
public class SeqObject {
	private int seq;

	public SeqObject(int seq) {
		this.seq = seq;
	}

	public int getSeq() {
		return seq;
	}
}
