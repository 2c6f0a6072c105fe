/*
 * Reads a block-structured queue file through a text directory file whose lines each give a
 * block's index, position and length, and serves the stored objects by one-based sequence number,
 * by page, by filter or by a list of ids. buildIndex turns the directory into directoryMap, keyed
 * by each block's first sequence number in file order, and sets total; every read method calls it
 * first, so the index matches the directory file at call time. Reads open a DirectoryFileQueue on
 * filePath, seek to a block with openRead and take whole blocks, passing each returned object and
 * its zero-based id to processReadMbbData, a hook that does nothing here. The filtered path also
 * records matching ids in idList and overwrites total with the match count.
 */
package com.norrolix.dts.core.data.reader;

import com.norrolix.common.util.FileUtil;
import com.norrolix.dts.core.cache.queue.DirectoryFileQueue;
import com.norrolix.dts.core.model.BaseFilter;
import com.norrolix.dts.core.model.MbbDataDirectory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * MbbReader为读取Mbb队列数据文件的转发器基类
 */
public class MbbReader<T> {
	/**
	 * Mbb队列文件的目录文件路径
	 * 用于Mbb索引文件数据项读取
	 */
	protected String directoryPath;
	
	/**
	 * Mbb队列文件路径
	 * 用于Mbb数据文件读取
	 */
	protected String filePath;
	
	/**
	 * 数据总数
	 */
	protected long total = 0;

    /**
     * Zero-based ids of the items that passed the filter in the last filtered scan; it is cleared
     * at the start of each read and getIdList hands out this same list.
     */
    protected List<Long> idList = new ArrayList<>();
    
    /**
     * MbbReader带参数构造方法
     * @param directoryPath Mbb队列文件的目录文件路径
     * @param filePath Mbb队列文件的路径
     */
    public MbbReader(String directoryPath,String filePath) {
    	this.directoryPath = directoryPath;
    	this.filePath = filePath;
    }
    
	/**
	 * Maps each block's first one-based sequence number to its directory entry; the LinkedHashMap
	 * keeps file order, so iteration walks the blocks in sequence. It stays null until buildIndex
	 * first runs.
	 */
	protected Map<Long,MbbDataDirectory> directoryMap;

	/**
	 * 读取Mbb队列目录文件加载Mbb数据字典
	 * 获取Mbb数据的总长度total
	 */
	protected void buildIndex() {
		// The directory file is read before total and directoryMap are reset, so an IOException
		// leaves the previous index and total in place, or an empty index if none was built yet.
		try {
			List<String> list = FileUtil.readLines(new File(directoryPath));
			this.total = 0;
		    this.directoryMap = new LinkedHashMap<Long, MbbDataDirectory>();
		    buildDirectoryMap(list);
		} catch (IOException e) {
			// A missing directory file (nothing stored yet) is not an error.
			if(this.directoryMap == null) {
				this.directoryMap = new LinkedHashMap<Long, MbbDataDirectory>();
			}
		}
	}
	
	/**
	 * Each usable line holds three whitespace-separated integers, block index, position and
	 * length, and lines with any other field count are skipped. A block is keyed at total+1 and
	 * total then grows by its length, so blocks of lengths 10 and 5 get keys 1 and 11 and total
	 * becomes 15. Keys continue from the current total, so a second directory can be appended
	 * after a first. A non-numeric field throws NumberFormatException.
	 */
	protected void buildDirectoryMap(List<String> list) {
		for(String message:list) {
			String[] dataIndex = message.split("\\s+");
			if(dataIndex.length != 3) {
				continue;
			}
			MbbDataDirectory dataDirectory = new MbbDataDirectory();
			dataDirectory.setIndex(Integer.valueOf(dataIndex[0]));
			dataDirectory.setPosition(Integer.valueOf(dataIndex[1]));
			dataDirectory.setLength(Integer.valueOf(dataIndex[2]));
			this.directoryMap.put(total+1, dataDirectory);
			this.total += dataDirectory.getLength();
		}
	}
	
	/**
	 * 获取Mbb队列中的T类型对象
	 * @param beginNum 对象的起始序号（从1开始）
	 * @param len 获取的对象个数
	 * @return 大小为len的T类型数组
	 */
	protected List<T> readMbbDatas(long beginNum,long len, boolean isStart) {
		buildIndex();
		idList.clear();
		List<T> dataList = new ArrayList<T>();
		
		// With isStart, beginNum is the one-based first item; otherwise it is a one-based page
		// number of len items, so page 3 with len 10 starts at item 21.
		long start = 1;
		if(isStart) {
			start = beginNum;
		}else {
			if(beginNum > 1) {
		  	  start = start + ((beginNum-1) * len);
			}
		}
		if(start > total) {
			return dataList;
		}
		boolean startRead = false;
		DirectoryFileQueue<T> fileQueue = null;
        long id = 0;
		try {
			fileQueue = new DirectoryFileQueue<T>(this.filePath);
		    // Blocks are walked in key order; blocks ending before start are skipped without being
		    // read, and only their lengths are added to id.
		    for(long begin:directoryMap.keySet()) {
		    	if(dataList.size() == len) {
		    		return dataList;
		    	}
		    	// After the first block has been read, later blocks are taken one after another
		    	// with no further openRead, continuing from where the previous take left the
		    	// queue.
		    	if(startRead) {
		    		List<T> datas = (List<T>) fileQueue.take();
		    		// A block that fits whole is appended; otherwise only the first len minus
		    		// current size items are kept and the page is returned complete.
		    		if((datas.size() + dataList.size()) <= len) {
		    			for(T data:datas) {
		    				processReadMbbData(id++,data);
		    			}
		    			dataList.addAll(datas);
		    			datas.clear();
		    		}else {
		    			long gap = len - dataList.size();
		    			for(int i=0; i<gap; i++) {
		    				processReadMbbData(id++,datas.get(i));
		    			    dataList.add(datas.get(i));
		    			}
		    			datas.clear();
		    			return dataList;
		    		}
		    		continue;
		    	}
		    	MbbDataDirectory directory = directoryMap.get(begin);
		    	// A block covers keys begin to begin+length-1; with begin 1, length 10 and start
		    	// 21 it ends before start and is skipped.
		    	if((begin + directory.getLength()) <= start) {
		    		id += directory.getLength();
		    		continue;
		    	}
		    	
		    	fileQueue.openRead(directory.getIndex(),directory.getPosition());
			    List<T> datas = (List<T>) fileQueue.take();
			    // id becomes the zero-based form of start: after one skipped block of 10, begin is
			    // 11 and id is 10, so start 15 gives id 14 and reading begins at offset 4 in the
			    // block.
			    id += (start-begin);
			    for(int i=(int)(start-begin); i<datas.size(); i++) {
			    	if(dataList.size() == len) {
			    		break;
			    	}
			    	processReadMbbData(id++,datas.get(i));
			    	dataList.add(datas.get(i));
			    }
			    startRead = true;
			    datas.clear();
		    }
		} catch (Exception e) {
			// Any failure, including from take or the cast, is wrapped in an
			// IllegalStateException; the finally block still disposes the queue.
			throw new IllegalStateException(e);
		} finally {
			if(fileQueue != null)
				fileQueue.dispose();
		}
		return dataList;
	}

	/**
	 * Called once per returned item with its zero-based position in the queue.
	 */
	protected void processReadMbbData(long position,T data) {
		
	}
	
	/**
	 * 获取Mbb队列中的T类型对象
	 * @param curPage 第几页（从1开始）
	 * @param pageSize 页大小
	 * @param filter 过滤器
	 * @return 对象列表
	 */
	protected List<T> readFilterMbbDatas(long curPage,long pageSize, BaseFilter filter,boolean isStart) {
        // Without a usable filter and with a positive pageSize, the index-based seek path is used;
        // with no filter and pageSize of 0 or less, the full scan below returns every item.
        if(filter == null || filter.isEmpty()) {
        	if(pageSize > 0) {
        		return readMbbDatas(curPage, pageSize,isStart);
        	}
        }
		buildIndex();
		long start = 0;
		idList.clear();
		List<T> dataList = new ArrayList<T>();
	    long id = 0;
		// start here is a zero-based count of matches to skip: with isStart curPage is a one-based
		// item number, otherwise page 2 of 10 skips 10 matches.
		if(isStart) {
		  start = curPage-1;
		}else {
		  if(curPage > 1) {
		  	  start = start + ((curPage-1) * pageSize);
		   }
		}
		long count = 0;
		DirectoryFileQueue<T> fileQueue = null;
		try {
		  List<T> datas = null;
		  fileQueue = new DirectoryFileQueue<>(this.filePath);
		  // The scan reads the queue from its beginning block by block, without the directory
		  // index, until take returns null or an empty list.
		  datas = (List<T>) fileQueue.take();
		  int index = 0;
		  while(datas != null && datas.size() != 0) {
			  for(T data:datas) {
					  if(filter == null || !filter.isFiltered(data)) {
							idList.add(id);
		   			   		// Every match is recorded in idList, but only matches whose count lies
		   			   		// in the range start to start+pageSize-1 enter the page, or all of
		   			   		// them when pageSize is 0 or less; count counts every match, so it
		   			   		// ends as the number of matches.
		   			   		if(pageSize <= 0 || count >= start && count < start+pageSize) {
		   			   			processReadMbbData(id,data);
		   			   			dataList.add(data);
		   			   			count++;
		   			   		}else {
		   			   			count++;
		   			   		}
		   			   	}
		   			   	// id advances for every item, filtered or not, so it is the item's
		   			   	// zero-based position in the whole queue.
		   			   	id += 1;
			  }
			  datas.clear();
			  // When take has moved on to a later file index, the queue is disposed and reopened
			  // at that same index and position before the next take.
			  if(fileQueue.getIndex() > index) {
				  int position = fileQueue.getPosition();
				  index = fileQueue.getIndex();
				  fileQueue.dispose();
				  fileQueue.openRead(index, position);
			  }
			  datas = (List<T>) fileQueue.take();
		  }
		  if(datas != null && datas.size() > 0)
			  datas.clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			if(fileQueue != null)
				fileQueue.dispose();
		}
		// total now holds the match count, not the stored item count, until the next buildIndex.
		this.total = count;
		return dataList;
	}
	
	/**
	 * 获取Mbb队列数据总量
	 * @param needRead 是否需要读取
	 */
	public long getTotal(boolean needRead) {
		// With needRead false, the value left by the last index build or filtered read is
		// returned, which may be a filtered count.
		if(needRead) {
			buildIndex();
		}
		return this.total;
	}
	
	public List<T> readPageDatas(long curPage,long pageSize, BaseFilter filter){
		// curPage is a one-based page number of pageSize items each.
		return readFilterMbbDatas(curPage,pageSize,filter,false);
	}
	
	public List<T> readRangeDatas(long begin,long len,BaseFilter filter){
		// begin is the one-based first item and len the number of items.
		return readFilterMbbDatas(begin,len,filter,true);
	}
	
	/**
	 * 根据序号列表进行快速选择读取
	 * @param selectList 序号列表
	 * @param fun 处理方法，其中，第一个参数表示当前Mbb目录文件项，第二个参数表示当前读取的对象
	 */
	public void traverseDatas(List<Long> selectList, BiFunction<MbbDataDirectory,T,Boolean> fun) {
    	buildIndex();
    	// selectList is expected to hold zero-based ids in ascending order; i walks it once across
    	// all blocks and each id is turned into a one-based key by adding 1.
    	int i = 0;
    	for(Long l:directoryMap.keySet()) {
    		long begin = l;
    		MbbDataDirectory taskDirectory = directoryMap.get(begin);
    		// end is the block's last one-based key, e.g. begin 11 and length 5 give end 15; the
    		// while loop gathers every following id in that range.
    		long end = taskDirectory.getLength() + begin - 1;
            List<Long> taskList = new ArrayList<Long>();
            long id = selectList.get(i) + 1;
            while(id >= begin && id <= end) {
            	taskList.add(id);
                if(++i >= selectList.size()) {
                	break;
                }
                id = selectList.get(i) + 1;
            }
            if(taskList.size() > 0) {
            	DirectoryFileQueue<T> fileQueue = null;
            	try {
            	   	fileQueue = new DirectoryFileQueue<T>(this.filePath);
            	   	fileQueue.openRead(taskDirectory.getIndex(),taskDirectory.getPosition());
                	List<T> storageTaskList = (List<T>) fileQueue.take();
                	for(long taskId:taskList) {
                		// The block is taken whole and each selected item is picked at offset
                		// taskId-begin; the function's Boolean result is not used.
                		T storageTask = storageTaskList.get((int)(taskId-begin));
                		fun.apply(taskDirectory, storageTask);
                	}
            	}catch(Exception e) {
            		// A failure in one block is printed and the walk moves on to the next block.
            		e.printStackTrace();
            	}finally {
            		if(fileQueue != null)
            		    fileQueue.dispose();
            	}
            }
            // The walk stops as soon as every selected id has been consumed.
            if(i >= selectList.size()) {
            	break;
            }
    	}
	}
	
	/**
	 * 根据过滤器进行读取，其中，第二个参数表示当前被读取的数据块
	 * @param filter 过滤器
	 * @param function 处理方法
	 */
	public void traverseDatas(BaseFilter filter, Function<List<T>,Boolean> function) {
		// Reads the queue from its start, hands each block's unfiltered items to the function as
		// one list and stops once the function returns false. The same list object is reused and
		// cleared after each call, so the function must copy items it wants to keep. The loop ends
		// when take returns null, and exceptions are printed rather than thrown.
		DirectoryFileQueue<T> fileQueue = null;
		buildIndex();
		List<T> filterTaskList = new ArrayList<T>();
		try {
    	   	fileQueue = new DirectoryFileQueue<T>(this.filePath);
    	   	List<T> taskList = (List<T>) fileQueue.take();
    	   	while(taskList != null) {
    	   		for(T task:taskList) {
    	   			if(filter != null && filter.isFiltered(task))
    	   				continue;
    	   			filterTaskList.add(task);
    	   		}
    	   		boolean result = function.apply(filterTaskList);
    	   		if(result == false)
    	   			return;
    	   		filterTaskList.clear();
    	   		taskList = (List<T>) fileQueue.take();
    	   	}
        	fileQueue.dispose();
    	} catch (Exception e) {
    		e.printStackTrace();
    	} finally {
    		if(fileQueue != null)
    			fileQueue.dispose();
    	}
	}

	/**
	 * Holds the ids from the last filtered read.
	 */
	public List<Long> getIdList() {
		return idList;
	}
}
