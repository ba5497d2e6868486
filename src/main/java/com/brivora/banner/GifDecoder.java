package com.brivora.banner;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF (87a/89a) into a Bitmap of the logical screen size, each frame
 * drawn over the previous ones as its disposal method says. Data that is not a GIF gives no
 * frames; a truncated GIF keeps the frames read before the cut.
 */
public class GifDecoder {
	private List<Bitmap> frames = new ArrayList<Bitmap>();
	private List<Integer> delays = new ArrayList<Integer>();
	private byte[] d;
	private int p;

	public void read(InputStream is) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			d = bytes.toByteArray();
			if (d.length >= 13 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
				leerFrames();
			}
		} catch (Exception e) {
			// not a GIF, or cut short: the frames read so far stay
		}
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return frames.get(n);
	}

	/** Delay of frame n in milliseconds. */
	public int getDelay(int n) {
		return delays.get(n);
	}

	private int u16(int i) {
		return (d[i] & 0xff) | (d[i + 1] & 0xff) << 8;
	}

	private int[] tablaColores(int flags) {
		int[] tabla = new int[2 << (flags & 7)];
		for (int i = 0; i < tabla.length; i++, p += 3) {
			tabla[i] = 0xff000000 | (d[p] & 0xff) << 16 | (d[p + 1] & 0xff) << 8 | (d[p + 2] & 0xff);
		}
		return tabla;
	}

	/** Joins the data sub-blocks that start at p, up to the empty block. */
	private byte[] leerBloques() {
		ByteArrayOutputStream datos = new ByteArrayOutputStream();
		for (int n; (n = d[p++] & 0xff) > 0; p += n) {
			datos.write(d, p, n);
		}
		return datos.toByteArray();
	}

	private void leerFrames() {
		int ancho = u16(6), alto = u16(8);
		p = 13;
		int[] global = (d[10] & 0x80) != 0 ? tablaColores(d[10]) : null;
		int[] imagen = new int[ancho * alto];
		int delay = 0, transparente = -1, disposal = 0;
		while (p < d.length) {
			int codigo = d[p++] & 0xff;
			if (codigo == 0x21) {
				if ((d[p++] & 0xff) == 0xf9) {
					int flags = d[p + 1] & 0xff;
					disposal = (flags >> 2) & 7;
					delay = u16(p + 2) * 10;
					transparente = (flags & 1) != 0 ? d[p + 4] & 0xff : -1;
				}
				leerBloques();
			} else if (codigo == 0x2c) {
				int ix = u16(p), iy = u16(p + 2), iw = u16(p + 4), ih = u16(p + 6), flags = d[p + 8] & 0xff;
				p += 9;
				int[] tabla = (flags & 0x80) != 0 ? tablaColores(flags) : global;
				int tamCodigo = d[p++] & 0xff;
				byte[] indices = lzw(leerBloques(), tamCodigo, iw * ih);
				int[] anterior = disposal == 3 ? imagen.clone() : null;
				for (int fila = 0; fila < ih; fila++) {
					int y = iy + ((flags & 0x40) != 0 ? filaEntrelazada(fila, ih) : fila);
					for (int x = 0; x < iw && y < alto; x++) {
						int indice = indices[fila * iw + x] & 0xff;
						if (indice != transparente && tabla != null && indice < tabla.length && ix + x < ancho) {
							imagen[y * ancho + ix + x] = tabla[indice];
						}
					}
				}
				frames.add(Bitmap.createBitmap(imagen, ancho, alto, Bitmap.Config.ARGB_8888));
				delays.add(delay);
				if (disposal == 2) {
					for (int y = iy; y < Math.min(iy + ih, alto); y++) {
						for (int x = ix; x < Math.min(ix + iw, ancho); x++) {
							imagen[y * ancho + x] = 0;
						}
					}
				} else if (disposal == 3) {
					imagen = anterior;
				}
				delay = 0;
				transparente = -1;
				disposal = 0;
			} else {
				break; // 0x3b ends the file
			}
		}
	}

	/** Row of the image that the n-th stored row of an interlaced image of h rows fills. */
	private static int filaEntrelazada(int n, int h) {
		int[] inicio = { 0, 4, 2, 1 }, paso = { 8, 8, 4, 2 };
		for (int pasada = 0; pasada < 4; pasada++) {
			int filas = (h - inicio[pasada] + paso[pasada] - 1) / paso[pasada];
			if (n < filas) {
				return inicio[pasada] + n * paso[pasada];
			}
			n -= filas;
		}
		return n;
	}

	/** Variable-length LZW decoding of a frame's data into npix colour indices. */
	private static byte[] lzw(byte[] datos, int tamMinimo, int npix) {
		byte[] salida = new byte[npix];
		int clear = 1 << tamMinimo, tam = tamMinimo + 1, mascara = (1 << tam) - 1, libre = clear + 2;
		short[] prefijo = new short[4096];
		byte[] sufijo = new byte[4096], pila = new byte[4097];
		for (int i = 0; i < clear; i++) {
			sufijo[i] = (byte) i;
		}
		int anterior = -1, primero = 0, bits = 0, acumulado = 0, cima = 0, bi = 0, n = 0;
		while (n < npix) {
			if (cima == 0) {
				while (bits < tam) {
					if (bi >= datos.length) {
						return salida;
					}
					acumulado |= (datos[bi++] & 0xff) << bits;
					bits += 8;
				}
				int codigo = acumulado & mascara;
				acumulado >>= tam;
				bits -= tam;
				if (codigo == clear) {
					tam = tamMinimo + 1;
					mascara = (1 << tam) - 1;
					libre = clear + 2;
					anterior = -1;
					continue;
				}
				if (codigo == clear + 1 || codigo > libre) {
					break;
				}
				if (anterior == -1) {
					pila[cima++] = sufijo[codigo];
					anterior = primero = codigo;
					continue;
				}
				int leido = codigo;
				if (codigo == libre) {
					pila[cima++] = (byte) primero;
					codigo = anterior;
				}
				while (codigo > clear) {
					pila[cima++] = sufijo[codigo];
					codigo = prefijo[codigo];
				}
				primero = sufijo[codigo] & 0xff;
				pila[cima++] = (byte) primero;
				if (libre < 4096) {
					prefijo[libre] = (short) anterior;
					sufijo[libre] = (byte) primero;
					libre++;
					if ((libre & mascara) == 0 && libre < 4096) {
						tam++;
						mascara += libre;
					}
				}
				anterior = leido;
			}
			salida[n++] = pila[--cima];
		}
		return salida;
	}
}
