/*
 * Runs a distributed parameter optimization on a background thread. run may first initialize the
 * DFS through DBInitConfigured with a small placeholder input. It then writes the parameter
 * combinations as grouped JSON lines into a new time-stamped input directory on the DFS. Next it
 * starts a DFSTimeProgress, runs StrategyConfigured over that input and output, and stops the
 * progress. run records the reducer output file in path. openWindows later reads one tab-separated
 * result per line from it into a sortable report table. stopJob acts on the StrategyConfigured
 * that run created.
 */
package com.lanlazo.studio.sim.hadoop;

import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.util.StringUtil;
import com.lanlazo.studio.history.entity.HisOptBasic;
import com.lanlazo.studio.history.entity.HisOptParam;
import com.lanlazo.studio.qdm.hadoop.database.DBInitConfigured;
import com.lanlazo.studio.sim.AbstractOptProgress;
import com.lanlazo.studio.sim.SortableTable;
import com.lanlazo.trading.hedge.result.entity.TradeResult;
import com.lanlazo.trading.hedge.result.ui.DataType;
import com.lanlazo.trading.hedge.result.ui.IndexConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import net.sf.json.JSONArray;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

/**
 * 分布式运行。<br>
 * 1.初始化分布式文件存储结构以及<code>StrategyConfigured</code>类。<br>
 * 2.执行分布式map/reduce。<br>
 * 3.分析结果并打开仿真报告窗口。<br>
 */
public class DFSRunner implements Runnable {

	private static final Log log = LogFactory.getLog(DFSRunner.class);

	/**
	 * Written as the key in front of every input line.
	 */
	private String baseName;

	private boolean initDFS;

	private List<List<Object>> paramCombinations = new ArrayList<List<Object>>();

	/**
	 * Largest number of combinations written on one input line.
	 */
	private int suitSize;

	protected HisOptBasic optBasic;

	/**
	 * Null until run has written the input. openWindows reads the result file from here.
	 */
	private String path;

	private StrategyConfigured strategy;

	private AbstractOptProgress optProgress;

	public DFSRunner() {
		super();
	}

	/**
	 * initDFSHere decides whether run first performs the DFS initialization.
	 */
	public DFSRunner(String baseName, List<List<Object>> paramCombinations, int suitSize, HisOptBasic optBasic, AbstractOptProgress progress, boolean initDFSHere) {
		this.baseName = baseName;
		this.paramCombinations = paramCombinations;
		this.suitSize = suitSize;
		this.optBasic = optBasic;
		this.optProgress = progress;
		this.initDFS = initDFSHere;
	}

	@Override
	public void run() {
		try {
			// 初始化DFS
			if (initDFS) {
				String fileIO[] = setMaps();
				DBInitConfigured DBinit = new DBInitConfigured();
				DBinit.start(fileIO, DBinit);
			}
			String[] fileIO = writeFile(paramCombinations);
			// writeFile returns the input and output directories. The result file is the single
			// reducer output part-r-00000.
			if (2 == fileIO.length) {
				path = fileIO[1] + "/part-r-00000";
			}
			// 启动timeProgress
			DFSTimeProgress timeProgress = new DFSTimeProgress(optBasic.getMarketStartTime(), optBasic.getMarketEndTime(), optProgress, paramCombinations.size());
			timeProgress.start();
			// 启动StrategyConfigured
			strategy = new StrategyConfigured();
			strategy.start(fileIO, strategy);
			strategy.updateProgress(timeProgress);
			// 结束timeProgress
			timeProgress.stop();
		} catch (InterruptedException e) {
			// 因停止引起的运行错误
			log.warn("timeProgress stop");
		} catch (Throwable e) {
			// Any other failure escapes run as a RuntimeException on the running thread.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 配置map/reduce的输入和输出文件。
	 */
	private String[] setMaps() throws IOException, InterruptedException, URISyntaxException {
		String fsName = DFSConfig.getFSDefaultName();
		String user_name = DFSConfig.getUserName();
		FileSystem fs = FileSystem.get(new URI(fsName), new Configuration(), user_name);
		// Add JAR
		if (new File("lib/stp-studio-sim.jar").isFile()) {// 没有lib/下的jar时(本机运行)不上传，节点库已由本机安装
			// The jar is uploaded only when it exists locally, to
			// <root>/<user>/data/stp-studio-sim.jar.
			fs.copyFromLocalFile(new Path("lib/stp-studio-sim.jar"), new Path(DFSConfig.getDFSRoot() + "/" + user_name + "/data/stp-studio-sim.jar"));
		}
		// 生成测试数据
		long timeId = System.currentTimeMillis();
		// The millisecond timestamp makes a new directory per call. For example, an empty root,
		// user u and time 123 give "/u/data/test-123".
		String testDir = DFSConfig.getDFSRoot() + "/" + user_name + "/data" + "/test" + "-" + timeId;
		fs.mkdirs(new Path(testDir));
		String testData = testDir + "/input/text.txt";
		FSDataOutputStream output = fs.create(new Path(testData));
		// The input holds three lines containing "1": two ended by a newline here, plus a final
		// one without.
		for (int idx = 0; idx < 2; idx++) {
			output.writeBytes("1" + "\n");
		}
		output.writeBytes("1");
		output.close();
		fs.close();
		return new String[] { testDir + "/input", testDir + "/output" };
	}

	/**
	 * 配置map/reduce的输入和输出文件。
	 */
	public String[] writeFile(List<List<Object>> paramCombinations) throws IOException, InterruptedException, URISyntaxException {
		String fsName = DFSConfig.getFSDefaultName();
		String user_name = DFSConfig.getUserName();
		FileSystem fs = FileSystem.get(new URI(fsName), new Configuration(), user_name);
		// 生成测试数据
		long timeId = System.currentTimeMillis();
		String testDir = DFSConfig.getDFSRoot() + "/" + user_name + "/data" + "/test" + "-" + timeId;
		fs.mkdirs(new Path(testDir));
		String testData = testDir + "/input/text.txt";
		FSDataOutputStream outputStream = fs.create(new Path(testData));
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
		// thisSize is the 1-based position of the current combination and detects the last one.
		int thisSize = 1;
		int combinations = paramCombinations.size();
		List<Object> lastList = null;
		List<List<Object>> combinationGroup = new ArrayList<List<Object>>();
		for (int idx = 0; idx < combinations; idx++) {
			List<Object> thisList = paramCombinations.get(idx);
			// 如果任务的大小为指定值或者分组的第一个参数不同，则写入一行
			boolean newGroup = idx != 0 && (combinationGroup.size() == suitSize || lastList.get(0) != thisList.get(0));
			if (newGroup) {
				JSONArray json = JSONArray.fromObject(paramToStr(combinationGroup));
				// Each line is baseName, a tab, then a JSON array whose items are each a row's own
				// JSON array string.
				writer.write(baseName + "\t" + json.toString() + "\n");
				combinationGroup.clear();
			}
			lastList = thisList;
			combinationGroup.add(thisList);
			// 最后一个组合时，写入最后一行
			if (thisSize == combinations) {
				JSONArray json = JSONArray.fromObject(paramToStr(combinationGroup));
				// The last line has no trailing newline. An empty combination list leaves the file
				// empty.
				writer.write(baseName + "\t" + json.toString());
			}
			thisSize++;
		}
		writer.flush();
		writer.close();
		outputStream.close();
		fs.close();
		return new String[] { testDir + "/input", testDir + "/output" };
	}

	/**
	 * 将原来的参数数据转换为新的数组数据。
	 */
	private List<String> paramToStr(List<List<Object>> combinationGroup) {
		// Every value becomes a string. Boolean and Time use toString, Date is formatted as
		// yyyy/MM/dd, and anything else uses its own toString. A null value throws
		// NullPointerException.
		List<String> result = new ArrayList<String>(combinationGroup.size());
		for (List<Object> row : combinationGroup) {
			List<Object> rowResult = new ArrayList<Object>(row.size());
			for (Object object : row) {
				Object newObject;
				if (object instanceof Boolean) {
					newObject = object.toString();
				}
				else if (object instanceof Time) {
					newObject = object.toString();
				}
				else if (object instanceof Date) {
					newObject = StringUtil.date2string((Date) object, "yyyy/MM/dd");
				}
				else {
					newObject = object;
				}
				rowResult.add(newObject.toString());
			}
			// 将数组转为字符串
			JSONArray rowArray = JSONArray.fromObject(rowResult);
			result.add(rowArray.toString());
		}
		return result;
	}

	public void stopJob() {
		// Does nothing until run has created strategy. An interruption while killing the job
		// returns quietly.
		if (strategy != null) {
			try {
				strategy.killJob();
			} catch (InterruptedException e) {
				return;
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * 打开参数优化仿真报告窗口。
	 */
	public void openWindows() throws Exception {
		String fsName = DFSConfig.getFSDefaultName();
		String user_name = DFSConfig.getUserName();
		FileSystem fs = FileSystem.get(new URI(fsName), new Configuration(), user_name);
		Path pathIO = new Path(path);
		// A missing or empty result file shows an error dialog instead of the table.
		if (fs.exists(pathIO) && fs.getFileStatus(pathIO).getLen() > 0) {
			SortableTable table = new SortableTable();
			table.setTitle("参数优化报告");
			// The columns are sequence, ID, one label per optimization parameter, then each
			// TradeResult index in sequence order.
			List<String> cols = new ArrayList<String>(optBasic.getParams().size());
			String[] addCols = { "序号", "ID" };
			for (String col : addCols) {
				cols.add(col);
			}
			// 参数
			for (HisOptParam param : optBasic.getParams()) {
				cols.add(param.getLabel());
			}
			IndexConfig[] indexes = IndexConfig.valuesOfBySequence(TradeResult.class);
			for (IndexConfig index : indexes) {
				cols.add(index.getLabel());
			}
			int seq = 0;
			List<Object[]> rows = new ArrayList<Object[]>();
			FSDataInputStream input = fs.open(pathIO);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String line = null;
			Object[] datas = null;
			while ((line = reader.readLine()) != null) {
				seq++;
				// 读取数据
				String[] rowSplits = line.split("\t");
				// Field 1 is the JSON row. Its slot 0 is overwritten with the 1-based line number.
				JSONArray rowArray = JSONArray.fromObject(rowSplits[1]);
				datas = rowArray.toArray(new Object[0]);
				// 设置序号
				datas[0] = seq;
				// 按序号排序
				String newSeq = String.format("%06d", seq);
				String id = (String) datas[1];
				String resortId = id.split("#")[0] + newSeq;
				datas[1] = resortId;
				rows.add(strToType(datas, indexes));
				// Column names and rows are set again for every line, so after the last line the
				// table holds every row.
				table.setColumnNames(cols.toArray(new String[0]));
				table.setData(rows.toArray(new Object[0][0]));
			}
			table.init();
			table.setHorizontalAlignment(0, 0);
			table.open(0, true);
			reader.close();
			input.close();
		} else {
			JOptionPane.showMessageDialog(null, "分布式运行出错", "分布式参优", JOptionPane.ERROR_MESSAGE);
		}
		// Reached on both branches, so the file system is closed whether or not the table opened.
		fs.close();
	}

	/**
	 * 将String数据转换为指标的类型。
	 */
	private Object[] strToType(Object[] datas, IndexConfig[] indexes) {
		// The sequence, ID and parameter values are copied unchanged. Each index then converts one
		// further value by its data type until the data runs out. For example, with 3 parameters
		// conversion starts at slot 5, and a row of length 8 converts slots 5 to 7. Values the row
		// has beyond the last index stay null, and an unparseable number throws
		// NumberFormatException.
		Object[] result = new Object[datas.length];
		int startIndex = 2 + optBasic.getParams().size();
		for (int i = 0; i < startIndex; i++) {
			result[i] = datas[i];
		}
		for (IndexConfig index : indexes) {
			if (startIndex >= datas.length) {
				return result;
			}
			if (index.getDataType() == DataType.DOUBLE) {
				result[startIndex] = Double.valueOf(String.valueOf(datas[startIndex]));
			}
			else if (index.getDataType() == DataType.INT) {
				result[startIndex] = Integer.valueOf(String.valueOf(datas[startIndex]));
			}
			else if (index.getDataType() == DataType.STRING) {
				result[startIndex] = datas[startIndex];
			}
			else if (index.getDataType() == DataType.LONG) {
				result[startIndex] = Long.valueOf(String.valueOf(datas[startIndex]));
			}
			else if (index.getDataType() == DataType.TIME) {
				// A TIME value must be a String here, or the cast fails.
				result[startIndex] = Time.valueOf((String) datas[startIndex]);
			}
			else if (index.getDataType() == DataType.DATE) {
				result[startIndex] = datas[startIndex];
			}
			else {
				result[startIndex] = datas[startIndex];
			}
			startIndex++;
		}
		return result;
	}

	public static void main(String[] args) throws Exception {
		new DFSRunner().openWindows();
	}
}
