/*
 * Replays quote files in time order on a background thread and hands each line to a QDMPHandler.
 * The bag groups QuotaCacheDetail files by start day. For each group, in the map's key order, one
 * reader is opened per file and their lines are merged by repeatedly emitting the pending line
 * with the earliest timestamp. start launches the dispatcher thread, while stop sets the flag,
 * interrupts the thread and joins it. The dispatcher calls onBegin, then line for each line, then
 * onEnd, and marks the reader stopped when it finishes.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.entity.Date;
import com.lanlazo.stp.market.MDLevel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 按时间顺序读取 QDM Warehouse 中的行情文件
 */
public class QDReader {

	private static final Log log = LogFactory.getLog(QDReader.class);

	private boolean stop;

	private QDMPHandler handler;
	private QuotaFileSeriesBag bag;

	public QDReader(QuotaFileSeriesBag bag, QDMPHandler handler) {
		this.bag = bag;
		this.handler = handler;
	}

	private Thread dispatcherThread;

	public void start() {
		// A running reader ignores a repeated start. After stop or a finished run, a new thread is
		// started.
		if (this.dispatcherThread != null && !stop) return;

		stop = false;

		// Initialize pump thread
		this.dispatcherThread = new Thread(new FileSeriesDispatcher(), "FileSeriesDispatcher:"
				+ (bag == null ? "null" : bag.getQuotaFileSeries().size()));
		this.dispatcherThread.start();
	}

	public void stop() {
		if (stop) return;

		stop = true;

		if (this.dispatcherThread != null) {
			try {
				this.dispatcherThread.interrupt();
				this.dispatcherThread.join();

				log.info("停止成功：" + this.dispatcherThread);

			} catch (Throwable t) {
				log.warn(null, t);
			}
		}
	}

	private class FileSeriesDispatcher implements Runnable {
		/**
		 * Characters read so far across all groups, used for the progress percent.
		 */
		private long currentReadSize;

		private Date createDate(String line, QuotaCacheDetail qcd) {
			Date date = null;

			// Level1 lines carry epoch milliseconds in their first comma field, and Level2 lines
			// carry epoch seconds in their last semicolon section.
			if (qcd.getLevel() == MDLevel.LEVEL1)
				date = new Date(QDM.createDateByLevel1(line));
			else
				date = new Date(QDM.createDateByLevel2(line));

			return date;
		}

		private void release(Set<ReaderPointer> pointers, ReaderPointer pointer) {
			try {
				// The pointer is removed before it is closed, and close errors are swallowed so
				// cleanup continues. The copy-on-write set lets releaseAll remove entries while
				// iterating without throwing ConcurrentModificationException.
				pointers.remove(pointer);

				if (pointer == null) return;
				if (pointer.reader == null) return;

				pointer.reader.close();

			} catch (Throwable t) {
			}
		}

		private void releaseAll(Set<ReaderPointer> pointers) {
			for (ReaderPointer pointer : pointers) {
				release(pointers, pointer);
			}
		}

		private void notifyBegin() {
			try {
				QDReader.this.handler.onBegin();
			} catch (Throwable t) {
				log.error(null, t);
			}
		}

		private boolean notifyMiddle(ReaderPointer pointer, Date date) {
			try {
				/**
				 * 现在发过来的文件数据是在新起的一行写入，那么每行都有个结束符
				 */
				currentReadSize += (pointer.currentLine.length() + QDM.LINE_SEP.length());

				// Progress is the character count (each line plus the two LINE_SEP characters)
				// over the bag's total size, capped at 100. For example, 250 of 1000 gives 25. A
				// handler exception is logged and treated as true, so only a false return ends the
				// run.
				int percent = (int) (currentReadSize * 100 / bag.getTotalSize());
				percent = Math.min(percent, 100);

				return handler.line(pointer.currentLine, pointer.detail, percent, date);
			} catch (Throwable t) {
				log.error(null, t);
			}

			return true;
		}

		private void notifyEnd() {
			try {
				QDReader.this.handler.onEnd();
			} catch (Throwable t) {
				log.error(null, t);
			}
		}

		@Override
		public void run() {
			// These early returns come before the try block, so neither onBegin nor onEnd fires
			// and stop is left unchanged.
			if (QDReader.this.handler == null) {
				return;
			}

			if (QDReader.this.bag == null) {
				return;
			}

			try {
				notifyBegin();

				// An empty bag still gets onBegin, and onEnd through the finally block.
				if (QDReader.this.bag.getQuotaFileSeries().size() == 0 || QDReader.this.bag.getTotalSize() == 0) {
					return;
				}

				/**
				 * 合并按时间顺序指点行情
				 */
				Map<Integer, List<QuotaCacheDetail>> map = QDReader.this.bag.getQuotaFileSeries();
				for (int startYmd : map.keySet()) {
					List<QuotaCacheDetail> azz = map.get(startYmd);

					log.info(startYmd + ".details=" + azz);

					Set<ReaderPointer> pointers = new CopyOnWriteArraySet<ReaderPointer>();
					for (QuotaCacheDetail qcd : azz) {
						File file = new File(qcd.getFilePath());
						BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));

						pointers.add(new ReaderPointer(qcd, file, reader));
					}

					ReaderPointer current = null;
					// Every pointer except the first reads its first line here, and empty files
					// are released. The first pointer stays unread because the loop below starts
					// by advancing current.
					for (ReaderPointer pointer : pointers) {
						if (current == null) {
							current = pointer;
						} else {
							if (pointer.next() == null) {
								release(pointers, pointer);
							}
						}
					}
					String firstLineMayNull = null;

					Date date;

					while (true) {
						if (QDReader.this.stop) {
							releaseAll(pointers);
							break;
						}

						if (current == null) break;

						// Only the pointer whose line was just emitted (on the first pass, the
						// unread first pointer) advances. The others keep their pending line.
						current.next();

						if (current.currentLine == null) {
							release(pointers, current);

							if (pointers.size() == 0) {
								break;
							} else {
								// The replacement already holds an unemitted pending line, so it
								// is not advanced here.
								current = pointers.iterator().next();
							}
						}

						date = createDate(current.currentLine, current.detail);

						// A linear scan picks the earliest pending line. On equal times, current
						// keeps priority.
						for (ReaderPointer pointer : pointers) {
							if (current == pointer) continue;

							Date tmp = createDate(pointer.currentLine, pointer.detail);

							if (date.compareTo(tmp) > 0) {
								date = tmp;//替换值
								current = pointer;//替换时间最早的指点
							}
						}

						// A false return from the handler releases every reader and returns, and
						// the finally block still sends onEnd.
						if (!notifyMiddle(current, date)) {
							releaseAll(pointers);
							return;
						}
					}
				}
			} catch (Throwable t) {
				log.error(null, t);
			} finally {
				// Set in finally, so a later start creates a new thread.
				QDReader.this.stop = true;

				notifyEnd();
			}
		}

		private class ReaderPointer {
			QuotaCacheDetail detail;
			File file;
			BufferedReader reader;
			String currentLine;

			private ReaderPointer(QuotaCacheDetail detail, File file, BufferedReader reader) {
				this.detail = detail;
				this.file = file;
				this.reader = reader;
			}

			private String next() throws IOException {
				currentLine = reader.readLine();

				return currentLine;
			}

			@Override
			public String toString() {
				return "ReaderPointer [" + "file=" + file + "]";
			}
		}
	}
}
