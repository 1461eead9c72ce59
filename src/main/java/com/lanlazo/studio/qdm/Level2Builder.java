/*
 * Parses semicolon-separated Level2 quote lines into market objects, with one static method per
 * record kind. Every parser reads its comma-separated fields from the second semicolon section.
 * createArbMarket and createMarket also read optional pipe-separated depth entries from a third
 * section into five bid and five ask slots; when that section is absent or blank they fall back to
 * the best bid and ask. Each result is tagged LEVEL2 and gets its actual contract code copied from
 * its contract code. The methods share no state, so they can be called in any order.
 */
package com.lanlazo.studio.qdm;

import com.lanlazo.stp.market.DepthMDItem;
import com.lanlazo.stp.market.Level2MDBestQuantity;
import com.lanlazo.stp.market.Level2MDDealItem;
import com.lanlazo.stp.market.Level2MDDealStat;
import com.lanlazo.stp.market.Level2MDOrderStat;
import com.lanlazo.stp.market.Level2MDSettlementPrice;
import com.lanlazo.stp.market.MD;
import com.lanlazo.stp.market.MDLevel;
import com.lanlazo.stp.util.StringUtil;

import java.util.List;

/**
 * Level2 行情创建逻辑
 */
public class Level2Builder {

	/**
	 * The contract code comes from the argument, not the line. The fields are laid out as bid
	 * price at 0, ten bid volumes at 1–10, ask price at 11 and ten ask volumes at 12–21, so the
	 * section needs 22 fields. index advances after every read to walk this layout.
	 */
	public static Level2MDBestQuantity createBestPriceOrderQuantity(String line, String contract) {
		Level2MDBestQuantity market = new Level2MDBestQuantity();
		market.setMdLevel(MDLevel.LEVEL2);
		market.setContractCode(contract);
		market.setActualContractCode(market.getContractCode());

		int index = 0;

		String[] elements = line.split(";")[1].split(",");
		market.setL2MDBidPrice(StringUtil.string2double(elements[index++]));
		int[] bids = new int[10];
		for (int i = 0; i < bids.length; i++)
			bids[i] = StringUtil.string2int(elements[index++]);
		market.setL2MDBidVolArray(bids);

		market.setL2MDAskPrice(StringUtil.string2double(elements[index++]));
		int[] asks = new int[10];
		for (int i = 0; i < asks.length; i++)
			asks[i] = StringUtil.string2int(elements[index++]);
		market.setL2MDAskVolArray(asks);

		return market;
	}

	public static MD createArbMarket(String line) {
		MD market = new MD();
		market.setMdLevel(MDLevel.LEVEL2);

		String[] sections = line.split(";");
		String[] elements = sections[1].split(",");

		// Fields are read by fixed position: contract at 1, latest price at 3, low at 4, high at
		// 5, historic low and high at 6–7, limit prices at 8–9, and best bid price, bid volume,
		// ask price and ask volume at 10–13. Indices 0 and 2 are not read. Low comes before high
		// here, the reverse of createMarket.
		market.setContractCode(elements[1]);
		market.setActualContractCode(market.getContractCode());
		market.setLatestPrice(StringUtil.string2double(elements[3]));
		market.setLow(StringUtil.string2double(elements[4]));
		market.setHigh(StringUtil.string2double(elements[5]));
		market.setL2MDLowInHistory(StringUtil.string2double(elements[6]));
		market.setL2MDHighInHistory(StringUtil.string2double(elements[7]));
		market.setUpperLimitPrice(StringUtil.string2double(elements[8]));
		market.setLowerLimitPrice(StringUtil.string2double(elements[9]));
		market.setBidPrice1(StringUtil.string2double(elements[10]));
		market.setBidVol1(StringUtil.string2int(elements[11]));
		market.setAskPrice1(StringUtil.string2double(elements[12]));
		market.setAskVol1(StringUtil.string2int(elements[13]));

		// The arrays are attached to the market before they are filled, so the filling below
		// changes the same objects the market holds. Slots that stay unfilled keep a fresh
		// DepthMDItem.
		DepthMDItem[] md5DepthMDItems = new DepthMDItem[5];
		DepthMDItem[] ma5DepthMDItems = new DepthMDItem[5];
		for (int i = 0; i < 5; i++) {
			md5DepthMDItems[i] = new DepthMDItem();
			ma5DepthMDItems[i] = new DepthMDItem();
		}
		market.setL2MDBidArray(md5DepthMDItems);
		market.setL2MDAskArray(ma5DepthMDItems);

		// With no usable third section, only slot 0 of each side is set, copied from the best bid
		// and ask.
		if (sections.length < 3 || sections[2].trim().length() == 0) {
			md5DepthMDItems[0].setPrice(market.getBidPrice1());
			md5DepthMDItems[0].setVol(market.getBidVol1());

			ma5DepthMDItems[0].setPrice(market.getAskPrice1());
			ma5DepthMDItems[0].setVol(market.getAskVol1());
		} else {
			String[] lowerElements = sections[2].split("\\|");
			int mdIndex = 0, maIndex = 0;

			for (int k = 0; k < lowerElements.length; k++) {
				String[] subLowerElements = lowerElements[k].split(",");

				// Each depth entry holds price at 0, volume at 1 and a side flag at 3. "1" fills
				// the next bid slot, "3" fills the next ask slot, and any other flag is skipped.
				// For example, "10.5,3,x,1|10.6,2,x,3" gives bid[0]=10.5/3 and ask[0]=10.6/2. Each
				// side has five slots, so a line may carry at most five entries per side.
				if ("1".equals(subLowerElements[3])) {
					md5DepthMDItems[mdIndex].setPrice(StringUtil.string2double(subLowerElements[0]));
					md5DepthMDItems[mdIndex].setVol(StringUtil.string2int(subLowerElements[1]));

					mdIndex++;
				} else if ("3".equals(subLowerElements[3])) {
					ma5DepthMDItems[maIndex].setPrice(StringUtil.string2double(subLowerElements[0]));
					ma5DepthMDItems[maIndex].setVol(StringUtil.string2int(subLowerElements[1]));

					maIndex++;
				}
			}
		}

		return market;
	}

	public static MD createMarket(String line) {
		MD market = new MD();
		market.setMdLevel(MDLevel.LEVEL2);

		// Splits with StringUtil.split into lists rather than String.split arrays.
		List<String> sections = StringUtil.split(line, ";");
		List<String> elements = StringUtil.split(sections.get(1), ",");

		market.setContractCode(elements.get(1));
		market.setActualContractCode(market.getContractCode());

		// Fields are read in sequence from index 4: latest 4, high 5, low 6, volumes 7–8, turnover
		// 9, open-interest fields 10–12, settlement 13, historic low and high 14–15, limits 16–17,
		// previous settlement 18, previous close 19, best bid 20–21, best ask 23–24, average 26,
		// open 27, today's close 28. The section therefore needs at least 29 fields.
		int i = 4;
		market.setLatestPrice(StringUtil.string2double(elements.get(i++)));
		market.setHigh(StringUtil.string2double(elements.get(i++)));
		market.setLow(StringUtil.string2double(elements.get(i++)));
		market.setL2MDLatestIncreasedVol(StringUtil.string2int(elements.get(i++)));
		market.setLatestVol(StringUtil.string2int(elements.get(i++)));
		market.setTurnover(StringUtil.string2double(elements.get(i++)));
		market.setL2MDInitOpenInt(StringUtil.string2int(elements.get(i++)));
		market.setOpenInt(StringUtil.string2int(elements.get(i++)));
		market.setL2MDOpenIntChange(StringUtil.string2int(elements.get(i++)));
		market.setSettlementPrice(StringUtil.string2double(elements.get(i++)));
		market.setL2MDLowInHistory(StringUtil.string2double(elements.get(i++)));
		market.setL2MDHighInHistory(StringUtil.string2double(elements.get(i++)));
		market.setUpperLimitPrice(StringUtil.string2double(elements.get(i++)));
		market.setLowerLimitPrice(StringUtil.string2double(elements.get(i++)));

		market.setPreSettlementPrice(StringUtil.string2double(elements.get(i++)));
		market.setYesterdayClosePrice(StringUtil.string2double(elements.get(i++)));

		market.setBidPrice1(StringUtil.string2double(elements.get(i++)));
		market.setBidVol1(StringUtil.string2int(elements.get(i++)));
		// Skips index 22, which sits between the bid volume and the ask price.
		i++;
		market.setAskPrice1(StringUtil.string2double(elements.get(i++)));
		market.setAskVol1(StringUtil.string2int(elements.get(i++)));

		// Skips index 25, which comes before the average price.
		i++;
		market.setAvgLatestPrice(StringUtil.string2double(elements.get(i++)));
		market.setOpen(StringUtil.string2double(elements.get(i++)));
		market.setTodayClosePrice(StringUtil.string2double(elements.get(i++)));

		DepthMDItem[] md5DepthMDItems = new DepthMDItem[5];
		DepthMDItem[] ma5DepthMDItems = new DepthMDItem[5];
		for (int k = 0; k < 5; k++) {
			md5DepthMDItems[k] = new DepthMDItem();
			ma5DepthMDItems[k] = new DepthMDItem();
		}

		// The fallback and the depth parsing below follow the same rules as createArbMarket.
		if (sections.size() < 3 || sections.get(2).trim().length() == 0) {
			md5DepthMDItems[0].setPrice(market.getBidPrice1());
			md5DepthMDItems[0].setVol(market.getBidVol1());

			ma5DepthMDItems[0].setPrice(market.getAskPrice1());
			ma5DepthMDItems[0].setVol(market.getAskVol1());
		} else {
			String[] mas = sections.get(2).split("\\|");
			int md5Index = 0, ma5Index = 0;

			for (int k = 0; k < mas.length; k++) {
				String[] detailElements = mas[k].split(",");

				if ("1".equals(detailElements[3])) {
					md5DepthMDItems[md5Index].setPrice(StringUtil.string2double(detailElements[0]));
					md5DepthMDItems[md5Index].setVol(StringUtil.string2int(detailElements[1]));

					md5Index++;
				} else if ("3".equals(detailElements[3])) {
					ma5DepthMDItems[ma5Index].setPrice(StringUtil.string2double(detailElements[0]));
					ma5DepthMDItems[ma5Index].setVol(StringUtil.string2int(detailElements[1]));

					ma5Index++;
				}
			}
		}
		// Here the arrays are attached only after they are filled.
		market.setL2MDBidArray(md5DepthMDItems);
		market.setL2MDAskArray(ma5DepthMDItems);

		return market;
	}

	public static Level2MDDealStat createSubPriceVol(String line) {
		Level2MDDealStat market = new Level2MDDealStat();
		market.setMdLevel(MDLevel.LEVEL2);

		String[] elements = line.split(";")[1].split(",");

		Level2MDDealItem[] l2MDDealItems = new Level2MDDealItem[5];
		market.setContractCode(elements[0]);
		market.setActualContractCode(market.getContractCode());

		// The contract is at index 0, followed by five groups of five fields. Group i reads its
		// price at 5i+1 and its four open/close volumes at 5i+2 through 5i+5. Group 4, for
		// example, reads indices 21–25, so the section needs 26 fields.
		for (int i = 0; i < l2MDDealItems.length; i++) {
			l2MDDealItems[i] = new Level2MDDealItem();
			l2MDDealItems[i].setL2MDPrice(StringUtil.string2double(elements[i * 5 + 1]));
			l2MDDealItems[i].setL2MDBuyToOpenVol(StringUtil.string2int(elements[i * 5 + 2]));
			l2MDDealItems[i].setL2MDBuyToCloseVol(StringUtil.string2int(elements[i * 5 + 3]));
			l2MDDealItems[i].setL2MDSellToOpenVol(StringUtil.string2int(elements[i * 5 + 4]));
			l2MDDealItems[i].setL2MDSellToCloseVol(StringUtil.string2int(elements[i * 5 + 5]));
		}
		market.setL2MDDealArray(l2MDDealItems);

		return market;
	}

	public static Level2MDOrderStat createOrderStatistics(String line) {
		Level2MDOrderStat market = new Level2MDOrderStat();
		market.setMdLevel(MDLevel.LEVEL2);

		String[] elements = line.split(";")[1].split(",");

		market.setContractCode(elements[0]);
		market.setActualContractCode(market.getContractCode());
		market.setL2MDSumBidVol(StringUtil.string2int(elements[1]));
		market.setL2MDSumAskVol(StringUtil.string2int(elements[2]));
		// The weighted average prices go through the local string2double, so a malformed field
		// becomes 0. The volumes above are parsed with StringUtil directly.
		market.setL2MDWAvgBidPrice(string2double(elements[3]));
		market.setL2MDWAvgAskPrice(string2double(elements[4]));

		return market;
	}

	public static Level2MDSettlementPrice createRealTimeClearPrice(String line) {
		Level2MDSettlementPrice market = new Level2MDSettlementPrice();
		market.setMdLevel(MDLevel.LEVEL2);

		String[] elements = line.split(";")[1].split(",");

		market.setContractCode(elements[0]);
		market.setActualContractCode(market.getContractCode());
		// The contract is at index 0 and the settlement price at index 1.
		market.setL2MDSettlementPrice(StringUtil.string2double(elements[1]));

		return market;
	}

	/**
	 * Returns 0 when StringUtil.string2double throws any exception.
	 */
	private static double string2double(String numberAsString) {
		try {
			return StringUtil.string2double(numberAsString);
		} catch (Exception e) {
			return 0;
		}
	}

}
