/*
 * Models one day of the given contracts as a ring of segments that alternate between trading and
 * non-trading time. With a trading-day calendar it counts trading milliseconds between two
 * instants and moves an instant forward or back by a trading duration. The constructor builds the
 * segments minute by minute, sums trading segments into dayCountTime, links them into a ring and
 * fills the trading and non-trading caches. Both calculations handle whole days arithmetically and
 * hand the part within a day to the segment found for the start. tradeTimeOperate also moves
 * timeRing, which later calls then search from.
 */
package com.lanlazo.studio.chart.dto;

import com.lanlazo.stp.entity.Category;
import com.lanlazo.stp.entity.Contract;
import com.lanlazo.stp.entity.Time;
import com.lanlazo.stp.entity.TimeRange;
import com.lanlazo.stp.util.TradingUtil;
import com.lanlazo.studio.util.CgyUtilImpl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 日期往返操作类，通过时间串联成时间环，实现时间的前后推移
 * 该段支持多合约
 * 调整运算方式 避免每一次迭代耗费的时间, 举例：20天中的第2小时 和100年之后的第2小时 实际上是同一时刻
 *           对于start: 20天中的第2小时 假设 每天利用的时间是 10小时  那么去掉20天 才是真正的时间轴
 *           同样对于add: 100年中的第2小时实际上就2小时
 *           并不影响时间轴的计算
 */
public class DateRoundAxis{
	public final static Time minOfDay=Time.valueOfHHmmss("000000");
    public final static Time maxOfDay=Time.valueOfHHmmss("235959");
	private final static CgyUtilImpl cgy=new CgyUtilImpl();
	private SimpleDateFormat sd=new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
	/**
	 *每个交易、非交易日的时段链
	 */
	private LinkedList<SegementRange> daySegements;
	private long dayCountTime;//统计一天交易日的交易的毫秒
	/**
	 * Pointer into the ring. createRoundSegements hands back the last segment, and
	 * tradeTimeOperate replaces it with the segment it finds.
	 */
	private SegementRange timeRing;
	private LinkedList<SegementRange> noTradingTimes=new LinkedList<>();//存放不可交易的时段
	private LinkedList<SegementRange> tradingSegement=new LinkedList<>();
	public DateRoundAxis(String[] contracts){//可以是多个品种
		daySegements=createSegements(contracts);
		Iterator<SegementRange> iterator=daySegements.iterator();
		while(iterator.hasNext()){
			SegementRange next = iterator.next();
			if(next.isTrading()){
				dayCountTime += next.getLastTime();
			}
		}
		timeRing = createRoundSegements(daySegements);
        getTradingSegement();
        getNoTradingTimes();
	}
	/**
	 * 将list首尾相联成1个环,返回其中的一个指针
	 * @param list
	 * @return
	 */
	private SegementRange createRoundSegements(LinkedList<SegementRange> list){
		SegementRange s = null;
		for(int i=0,length=list.size();i<length;i++){
			s = list.get(i);
			if(i==0){
				s.setLastSegement(list.getLast());
			}else {
				s.setLastSegement(list.get(i-1));
			}
			if ((i + 2) % length == 1) {
				s.setNextSegement(list.getFirst());
			} else {
				s.setNextSegement(list.get(i + 1));
			}
		}
		return s;
	}
	
	/**
	 * 以分为单位，建立全交易时段+非交易时段组成的一日时间段
	 * @param contracts  需要生成一串连续时间段的品种
	 * 
	 * @description 对于多合约一起计算是否可以交易
	 * @return
	 */
	public LinkedList<SegementRange> createSegements(String[] contracts){
		if(contracts==null||contracts.length==0){
			throw new RuntimeException("[初始化DateRoundAxis：传入合约非法"+Arrays.toString(contracts)+"]");
		}
		LinkedList<Category> categores=new LinkedList<>();
		//获得品种
		for(String strContract:contracts){
			Contract contract=Contract.valueOf(strContract);
			categores.add(contract.getCategory());
		}
		Time start=null;
		//找到品种的起始交易时间点
		for(Category category:categores){
			for(TimeRange tr:category.getTradingTimes()){
				if(start==null){
					start=tr.getStart().clone();
				}
				if(start.after(tr.getStart())){
					start=tr.getStart().clone();
				}
			}
		}
		LinkedList<SegementRange> s=new LinkedList<>();
		SegementRange segement=new SegementRange();//创建一个段，并根据品种判断是否交易
		segement.setStart(start.clone());
		boolean beforeTrading=false;
		for(Category space:categores){
			if(space.isInTradingTime(start)){
				beforeTrading=true;
			}
		}
		segement.setTrading(beforeTrading);
		boolean end=true;
		Time origin=start.clone();
		// 绕一天一圈，直到回到起始时间点
		while(end||!start.equals(origin)) {
			end=false;
			boolean currentTrading=false;
			start.add(Calendar.MINUTE, 1);//每次增加一分钟，然后判断是否在交易时间内
			for(Category space:categores){
				if(space._isInTradingTimeExact(start)){//判断交易时间是否完全准确 ,就是要 时 分 秒 都完全匹配交易时段
					currentTrading=true;
					break;
                }
			}
			// The open segment is closed at each change of state. When trading stops, the end is
			// pulled back one minute and the next segment starts at that same minute; when trading
			// starts, the end and the next start are both the current minute. Example: if 10:15 is
			// the first non-trading minute, the trading segment ends at 10:14 and the next one
			// starts at 10:14.
			if(beforeTrading!=currentTrading){//如果一个时段结束
				Time end_time = new Time(start.getTime());
				if(!currentTrading){//如果下一段不是交易时间，时间比实际小一分钟,
					end_time.add(Calendar.MINUTE, -1);
				}
				segement.setEnd(end_time);
				s.add(segement); //当前段加入进去
				segement=new SegementRange();//创建下一段
				segement.setTrading(currentTrading);
                if(currentTrading){//当前时间段是交易时间段，start要去新旧时间段变换之后那一分钟，而不是晚一分钟
                    segement.setStart(new Time(start.getTime()));
                }else{
                    segement.setStart(new Time(end_time.getTime()));
                }
			}
			beforeTrading=currentTrading;
		}
		// minus 1 millisecond for segement -> end
		for(SegementRange day:s){
			day.getEnd().add(Calendar.MILLISECOND, -1);
		}
		return s;
	}
	/**
	 * 计算两个时间点之间出现交易的时间数（毫秒级）
	 * @param ds
	 * @return
	 */
	public long tradeTimeBetween(DateSource ds){
		if(ds.getEnd().before(ds.getStart())){
			throw new IllegalArgumentException("[end:"+sd.format(ds.getEnd())+" <= start:"+sd.format(ds.getStart())+"]");
		}else if(ds.getEnd().equals(ds.getStart())){
			return 0;
		}
		long result=0;
		//计算天数
		int days=cgy.getTradingDay(ds.getStart(), ds.getEnd());
		//计算天集之间的交易秒数
		if(days>2){
			result=(days-2)*dayCountTime;//首一日（可能是交易也可能不是）和尾一日加头时间需单独处理
		}
		//对于start 07-14 20:00  end 07-15 10:00
		if(ds.getEndTime().getTime()>=ds.getStartTime().getTime()&&!(ds.getEnd().getYear()==ds.getStart().getYear()&&ds.getEnd().getMonth()==ds.getStart().getMonth()&&ds.getEnd().getDate()==ds.getStart().getDate())){
			//判定end 在start 之后
			result+=dayCountTime;
		}
		SegementRange start=timeRing.find(ds.getStart());
		result+=start.processBetween(ds);
		return result;
	}

	/**
	 * 时间根据给定的增幅操作，加上非交易时间
	 * 计算给定时间加上非交易时间反应出的下一个时间点
	 * @param ds
	 * @return
	 */
	public long tradeTimeOperate(DateSource ds){
		Calendar calendar=Calendar.getInstance();
		Object start=null;
		calendar.setTime(ds.getStart());
		//计算天数
		int days=(int)(ds.getAbsSetp()/dayCountTime);
		if(days>0){
			int offset=ds.getStep()>0?1:-1;
			while(days!=0){
				calendar.add(Calendar.DAY_OF_YEAR, 1*offset);
				if(TradingUtil.isTradingDay(calendar)){
					days--;
				}
			}
		}
		ds.setStep(ds.getStep()%dayCountTime);//剩余的时间
		timeRing = timeRing.find(ds.getStart());//找到其此时现在的状态 ，已经知道了日期的天数，就不需要查找当前日期
		long add = 0;
		Time t =null;//除去日期后的一天之内的时间
		if(ds.getStep()>0){
			add = timeRing.processAdd(ds);//除去天数之后的步进
			t = new Time(add);//将毫秒数 转换为微观的时间体系，精确到毫秒
			//否则对于end_time > start_time 正好一天或整数倍天时，时间点等于初始时间点，则不在增加一天
			if(t.before(ds.getFinalStart())){
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				while(!TradingUtil.isTradingDay(calendar)){
					calendar.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
		}else{
			add = timeRing.processSub(ds);
			t = new Time(add);
			//否则对于end_time < start_time 正好负一天或整数倍负天时，时间点等于初始时间点，则不在减少一天
			if(t.after(ds.getFinalStart())){
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				while(!TradingUtil.isTradingDay(calendar)){
					calendar.add(Calendar.DAY_OF_YEAR, -1);
				}
			}
		}
		return replaceHms(calendar.getTime(), t).getTime();
	}
	
	/**
	 * 根据给定的日期，找到下一个交易日的时间点
	 * @param date
	 * @return
	 * 
	 * 1.取当天 2.取未来一天
	 */
	public Date getNextTradingDate(Date date){
		Time time=new Time(date);
		//寻找
		LinkedList<SegementRange> tradingSegement =getTradingSegement();
		for(int i=0;i<tradingSegement.size();i++){
			SegementRange s=tradingSegement.get(i);
			if(s.getStart().after(time)){
				return replaceHms(date,s.getStart().clone());
			}else{
				continue;
			}
		}
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		while(!TradingUtil.isTradingDay(calendar)){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		Time today= tradingSegement.getFirst().getStart();
		return replaceHms(calendar.getTime(), today);
	}
	//不插入非交易日
	public Date getSimpleNextTradingDate(Date date){
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		while(!TradingUtil.isTradingDay(calendar)){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		return calendar.getTime();
	}
	/**
	 * Takes the date from d and the hours, minutes, seconds and milliseconds from time, both read
	 * in the default time zone.
	 */
	public static Date replaceHms(Date d,Time time){
		Calendar tt=Calendar.getInstance();
		tt.setTime(time);
		Calendar c=Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, tt.get(Calendar.HOUR_OF_DAY));
		c.set(Calendar.MINUTE, tt.get(Calendar.MINUTE));
		c.set(Calendar.SECOND, tt.get(Calendar.SECOND));
		c.set(Calendar.MILLISECOND, tt.get(Calendar.MILLISECOND));
		return c.getTime();
	}
	public LinkedList<SegementRange> getNoTradingTimes() {
		if(noTradingTimes.isEmpty()){
			for(SegementRange range:daySegements){
                if(!range.isTrading())noTradingTimes.add(range);
			}
        }
		return noTradingTimes;
	}

    private LinkedList<SegementRange> getTradingSegement() {
		if(tradingSegement.isEmpty()){
			for(SegementRange range:daySegements){
				if(range.isTrading())tradingSegement.add(range);
			}
		}
		return tradingSegement;
	}

	public long getDayCountTime() {
		return dayCountTime;
	}

	public static void main(String[] args) throws ParseException {
		SimpleDateFormat sd=new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
		DateRoundAxis ds=new DateRoundAxis(new String[]{"j1405"});
		Date start=sd.parse("20140731 21:00:00.000");
		Date end=sd.parse("20140801 10:00:00.000");
		System.out.println(ds.tradeTimeBetween(new DateSource(start, end))/3600.0/1000.0);
		System.out.println(ds.getNextTradingDate(new Date()));
	}
}
