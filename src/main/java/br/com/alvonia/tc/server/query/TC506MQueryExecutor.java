/*
 * Answers barcode queries by building an ordered list of display commands and, for TC_506_MIDIA
 * terminals, a spoken answer. After writing RIDbReadScanner and loading the product, data matrix
 * input goes to doDataMatrixQuery. Otherwise clear, media, barcode, description and price commands
 * are built from the product's exhibition merged with the terminal's default. A TC_504 receives
 * the whole list drawn into one image, while other types receive each command, and a TC_506_MIDIA
 * with audio-capable firmware may then get not-found or product audio. The connection is set
 * lenient for TC_506_MIDIA during the display phase and strict again before audio.
 */
package br.com.alvonia.tc.server.query;

import br.com.alvonia.tc.server.Application;
import br.com.alvonia.tc.server.dao.Exhibition;
import br.com.alvonia.tc.server.dao.Product;
import br.com.alvonia.tc.server.dao.ProductExhibition;
import br.com.alvonia.tc.server.log.Log;
import br.com.alvonia.tc.server.protocol.AbstractTcConnection;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvDispClear;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvPlayAudio;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowImg;
import br.com.alvonia.tc.server.protocol.sc504.commands.IDvShowText;
import br.com.alvonia.tc.server.protocol.sc504.commands.RIDbReadScanner;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.tts.GenerateAudioImpl;
import br.com.alvonia.tc.server.tts.JobGenerateAudio;
import br.com.alvonia.tc.server.util.CommandToImage;
import br.com.alvonia.tc.server.util.DataBlock;
import br.com.alvonia.tc.server.util.PassParameter;
import br.com.alvonia.tc.server.util.Util;
import br.com.alvonia.tc.server.util.version.VersionsWithAudio;
import br.org.mivenia.event.comm.Command;
import br.org.mivenia.j18n.J18N;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.h2.message.DbException;

public class TC506MQueryExecutor extends Sc504QueryExecutor {
	@Override
	public void execute(AbstractTcConnection connection, String barcode) {
		// Firmware versions at or above this number honour the terminal's audio switch; older ones
		// play audio regardless of it.
		final int newVersion = 400;

		connection.writeCommand(new RIDbReadScanner());

		List<Command> cmdList = new LinkedList<Command>();

		Product product = null;
		try {

			product = Product.get(barcode);

		} catch (DbException e) {
			// On a database failure the not-found commands are written immediately, and execution
			// then continues with a null product.
			notFoundProduct(connection, cmdList);

			for (Command command : cmdList)
				connection.writeCommand(command);

			Log.warningTag("QUERY", J18N.tr("Perda de conexão com o banco : %s"), e.getMessage());
		}

		final Exhibition defaultExhibition = Application.SETTINGS.getDefaultExhibition(connection.getTerminalType());

		if (connection.getTerminalType() == TerminalType.TC_506_MIDIA) {
			((Sc504Connection) connection).setLenient(true);
		}

		boolean isDataMatrix = Application.checkDataMatrix(barcode);
		if (isDataMatrix) {
			product = doDataMatrixQuery(connection, barcode, product, cmdList);
		} else {
			Application.logQuery(connection.getInetAddress(), product, barcode);

			if (product == null) {
				notFoundProduct(connection, cmdList);
			} else {
				if (product.getDescription() == null) {
					product.setDescription("Problema de descrição.");
				}
				if (product.getPrice1() == null) {
					product.setPrice1("R$");
				}

				Exhibition exhibition = ProductExhibition.get(barcode, connection.getTerminalType());
				// Product-specific exhibition settings are merged with the default exhibition for
				// this terminal type.
				exhibition = Exhibition.combine(defaultExhibition, exhibition);

				// Commands are queued in display order: clear with the background colour, optional
				// media, barcode, description when not blank, then prices.
				cmdList.add(new IDvDispClear(exhibition.getBgColor().getId().shortValue()));

				Tc504Command mediaExhibCmd = getMediaExhibCommand(exhibition, connection.getTerminalType());
				if (mediaExhibCmd != null)
					cmdList.add(mediaExhibCmd);

				cmdList.add(new IDvShowText(product.getBarcode(), exhibition.getBarcode()));

				String description = product.getDescription();
				if (description != null && !description.trim().isEmpty()) {
					cmdList.add(new IDvShowText(product.getDescription(), exhibition.getDescription()));
				}

				// The returned product's prices are the ones spoken in the audio step below.
				product = formatAndAddPrices(product, cmdList, exhibition);
			}
		}

		// Every type except TC_504 receives the queued commands one by one.
		if (connection.getTerminalType() != TerminalType.TC_504) {
			for (Command command : cmdList) {
				connection.writeCommand(command);
			}

			if (connection.getTerminalType() == TerminalType.TC_506_MIDIA) {
				if (VersionsWithAudio.isTC506MAudio(connection.getTerminal().getTerminalVersion())) {

					if (DataBlock.verifyDate()) {
						// The version string must parse as an integer here. For example, "410"
						// with audio off only logs, while "350" plays audio whatever the switch
						// says.
						if (Integer.parseInt(connection.getTerminal().getTerminalVersion()) >= newVersion
								&& !connection.getTerminal().getAudioStatus()) {

							Log.debug("TC506MQuery", "Habilitar audio de consulta desabilitado");
						} else {
							((Sc504Connection) connection).setLenient(false);
							try {
								JobGenerateAudio.ReturnValues returnValue = null;

								// The terminal version is stored in PassParameter before any audio
								// is generated.
								PassParameter.setVersion506M(connection.getTerminal().getTerminalVersion());

								File file;

								if (product == null) {
									returnValue = GenerateAudioImpl.getAudioNotFound("Produto não encontrado",
											connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));

									if (!returnValue.isFromICTS()) {
										Log.warningTag("QUERY",
												J18N.tr("Audio server problem. A default audio will be sent."));
									}
									file = returnValue.getAudioFinalFile();
								} else {

									String price = verifyQueryPrice(product.getPrice1(), product.getPrice2());
									file = getAudio(product.getDescription(), price,
											connection.getTerminal().getMacAddress().replaceAll("[^a-zA-Z0-9]", ""));

								}

								IDvPlayAudio command = new IDvPlayAudio(connection.getTerminalType(), file);

								connection.writeCommand(command);

							} catch (UnsupportedAudioFileException e1) {
								e1.printStackTrace();
							}
						}
					}
				}

			}

		} else {
			// The queued commands are drawn as text into one indexed image sized to the terminal's
			// display and sent as a single IDvShowImg.
			connection.writeCommand(new IDvShowImg(Util.getIndexedImageStream(CommandToImage.fromText(cmdList),
					connection.getTerminalType().getDisplayWidth(), connection.getTerminalType().getDisplayHeight())));
		}
	}

	/**
	 * Makes a single generation attempt with the description and labelled price. Any exception
	 * yields the fileUnavailable audio instead, and only that path checks for the server-problem
	 * warning.
	 */
	private File getAudio(String description, String price1, String filename) throws UnsupportedAudioFileException {
		try {
			JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQuery(description, price1, "", filename);

			File audio = returnValue.getAudioFinalFile();

			return audio;
		} catch (Exception e) {
			JobGenerateAudio.ReturnValues returnValue = GenerateAudioImpl.getAudioQuery(GenerateAudioImpl.fileUnavailable, "", "",
					filename);

			if (!returnValue.isFromICTS()) {
				Log.warningTag("QUERY", J18N.tr("Audio server problem. A default audio will be sent."));

			}
			return returnValue.getAudioFinalFile();
		}
	}

	/**
	 * Each label is read only for a non-blank price, and a NullPointerException clears both
	 * labels. The four parts are joined by single spaces with no length limit.
	 */
	private String verifyQueryPrice(String price1, String price2) {
		String label1 = "";
		String fprice1 = price1;
		String label2 = "";
		String fprice2 = price2;

		try {
			if (fprice1 != null && !price1.trim().isEmpty()) {
				label1 = Application.SETTINGS.getProperty("LABEL1");

			} else {
				label1 = "";
			}
			if (fprice2 != null && !price2.trim().isEmpty()) {
				label2 = Application.SETTINGS.getProperty("LABEL2");

			} else {
				label2 = "";
			}

		} catch (NullPointerException e) {

			label1 = "";
			label2 = "";

		}

		return label1 + " " + price1 + " " + label2 + " " + price2;

	}


}
