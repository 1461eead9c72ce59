/*
 * Shows a two-dimensional data array in a read-only, sortable Swing table inside a maximized
 * frame. Callers set the column names and data, then call init to build the model, sorter, scroll
 * pane and header-based widths. They may then adjust widths, alignment or rows, and call open to
 * show the frame; closing it ends the JVM.
 */
package com.lanlazo.studio.sim;

import com.lanlazo.studio.chart.util.GUIUtil;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class SortableTable extends JFrame implements ISortableTable {

	private static final long serialVersionUID = 5362162562830456862L;

	private String[] columnNames = null;
	private Object[][] data = null;
	DefaultTableModel model = null;
	JTable table = null;

	TableRowSorter<TableModel> rowSorter;

	@Override
	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	@Override
	public void setData(Object[][] data) {
		this.data = data;
	}

	@Override
	public void init() {
		// Each column's class is taken from the runtime class of its first-row value, so the
		// sorter compares Integer cells as numbers and not as text. With no rows, or a null first
		// cell, it falls back to the default class.
		model = new DefaultTableModel(data, columnNames) {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				if (getRowCount() == 0 || getValueAt(0, columnIndex) == null) {
					return super.getColumnClass(columnIndex);
				}
				return getValueAt(0, columnIndex).getClass();
			}
			@SuppressWarnings("unchecked")
			@Override
			public void addColumn(Object columnName, Object[] columnData) {
				this.addColumn(columnName, convertToVector(columnData));
			}
		};
		table = new JTable(model);

		table.setEnabled(false);
		// With auto-resize off, columns keep their preferred widths, and the horizontal scroll bar
		// appears once they are wider than the window.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		rowSorter = new TableRowSorter<TableModel>(model);
		table.setRowSorter(rowSorter);

		JScrollPane sp = new JScrollPane(table);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(sp);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // ICON
		List<Image> icons = GUIUtil.getDefaultStreamImages();
		if(icons != null){
			this.setIconImages(icons);
		}
		// This must run after the table exists, and it needs columnNames to hold at least as many
		// entries as the model has columns.
		autoAdaptSuitableWidth();
		
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				System.exit(0);
			}
		});
	}

	@Override
	public void open(int field, boolean asc) {
		// The sort is set by toggling: the first toggle sorts the column ascending and a second
		// makes it descending. For example, open(2, false) toggles twice and shows column 2
		// descending, while open(0, true) toggles nothing and keeps model order.
		if(field != 0 || !asc) {
			rowSorter.toggleSortOrder(field);
			if(!asc){
				rowSorter.toggleSortOrder(field);
			}
		}
		open();
	}

	@Override
	public void open() {
		this.pack();
		this.setExtendedState(MAXIMIZED_BOTH );
		this.setVisible(true);
		// 让窗口显示在最顶层，然后在恢复原来的层次
		this.setAlwaysOnTop (true);
        this.setAlwaysOnTop (false);
	}

	@Override
	public void close() {
		this.dispose();
	}

	@Override
	public void addRow(Object[] rowData) {
		model.addRow(rowData);
	}
	
	
	@Deprecated
	public void addColumn(Object columnName, Object[] columnData) {
		model.addColumn(columnName, columnData);
	}
	
	@Override
	public void setColumnWidth(int width) {
		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			tcm.getColumn(i).setPreferredWidth(width);  
		}
	}

	@Override
	public void setColumnWidth(int columnIndex, int width) {
		table.getColumnModel().getColumn(columnIndex).setPreferredWidth(width);
	}

	@Override
	public void setHorizontalAlignment(int columnIndex, int alignment) {
		// Installs a new renderer, which replaces any renderer the column already had.
		DefaultTableCellRenderer tcr = new DefaultTableCellRenderer();
		tcr.setHorizontalAlignment(alignment);
		table.getColumnModel().getColumn(columnIndex).setCellRenderer(tcr);
	}
	
	private void autoAdaptSuitableWidth(){
		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0; i < tcm.getColumnCount(); i++) {
			int width = getColumnLength(columnNames[i]);
			tcm.getColumn(i).setPreferredWidth(width); 
		}
	}
	
	/**
	 * Estimates a header's width in pixels: 14 per character in the CJK ideograph range and 7 per
	 * other character, with a floor of 100. For example, "Price" gives 5 × 7 = 35, which is raised
	 * to 100, while a ten-character CJK name gives 140.
	 */
	private int getColumnLength(String columnName) {
		int retVal = 0;
		String regex = "[\u4e00-\u9fa5]";// 中文的Unicode区间
		for (int i = 0; i < columnName.length(); i++) {
			String word = columnName.substring(i, i + 1);
			if (word.matches(regex)) {
				retVal += 14;
			} else {
				retVal += 7;
			}
		}
		return (retVal < 100 ? 100 : retVal);
	}

}
