/*
 * Caches lists of TSDB and file import history that are refilled from QDMLogic on demand, and
 * forwards clear and delete requests to a new QDMLogic. The clear and delete methods leave the
 * cached lists as they are, so a reload is needed to see their effect.
 */
package com.lanlazo.studio.qdm;

import java.util.ArrayList;
import java.util.List;

public class ImportHistoryCache {
	private List<TsdbImportHistory> tsdbImportHistorys = new ArrayList<TsdbImportHistory>();
	private List<FileImportHistory> fileImportHistorys = new ArrayList<FileImportHistory>();
	
	public void reloadTsdb() {
		// clear() empties the old list object, so a list handed out earlier by tsdbHistory() is
		// emptied too rather than kept as a snapshot.
		tsdbImportHistorys.clear();
		tsdbImportHistorys = new QDMLogic().findTsdbImportHistory();
	}
	
	public List<TsdbImportHistory> tsdbHistory() {
		return tsdbImportHistorys;
	}
	
	public void clearTsdbHistory() {
		new QDMLogic().clearTsdbImportHistory();
	}
	
	public void reloadFile() {
		fileImportHistorys.clear();
		fileImportHistorys = new QDMLogic().findAllFileImportHistory();
	}
	
	public List<FileImportHistory> fileHistory() {
		return fileImportHistorys;
	}
	
	public void clearFileHistory() {
		new QDMLogic().clearFileImportHistory();
	}
	
	public void deleteFileHistoryById(FileImportHistory fileImportHistory) {
		new QDMLogic().deleteFileHistoryById(fileImportHistory);
	}
	
	public void deleteTsdbHistoryById(TsdbImportHistory tsdbImportHistory) {
		new QDMLogic().deleteTsdbImportHistoryById(tsdbImportHistory);
	}
}
