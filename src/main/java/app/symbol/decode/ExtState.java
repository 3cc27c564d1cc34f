package app.symbol.decode;

/**
 * Stateless object; decodeData creates one when the first codeword is 233.
 */
public final class ExtState {}
