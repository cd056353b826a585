/*
 * Two protocol kinds, SC501 and SC504, with no data or behaviour.
 */
package br.com.alvonia.tc.server.protocol;

public enum ProtocolType {
	SC501,
	SC504;
}
