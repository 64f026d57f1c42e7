package com.fennolio.handler.utils;

/**
 * 手柄通讯数据包: 发给手柄的命令和手柄的回复用同一种格式.
 * <pre>
 * [0]   0xA5 包头
 * [1]   整包长度 (包头到校验和)
 * [2]   命令/标签
 * [3]   参数长度 n
 * [4..] 参数, 多字节数值为小端
 * [4+n] 校验和 = 前面所有字节之和 & 0xFF
 * </pre>
 */
public class PackageHandler {

	public static final byte HEADER = (byte) 0xA5;

	// 组包: 命令 + 参数 (参数可为null)
	public static byte[] composeData(byte cmd, byte[] params) {
		int paramLength = params == null ? 0 : params.length;
		byte[] data = new byte[paramLength + 5];
		data[0] = HEADER;
		// The length fits in one byte only while params has at most 250 bytes.
		data[1] = (byte) data.length;
		data[2] = cmd;
		data[3] = (byte) paramLength;
		if (paramLength > 0) {
			System.arraycopy(params, 0, data, 4, paramLength);
		}
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			// Masking stops bytes of 0x80 and above, such as the 0xA5 header, from adding as
			// negative numbers.
			sum += data[i] & 0xff;
		}
		data[data.length - 1] = (byte) (sum & 0xff);
		return data;
	}

	// 转成十六进制字符串, 例如 "A5 05 12 00 BC", 用于日志
	public static String convertToHexString(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}
}
