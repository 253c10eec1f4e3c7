/*
 * Validates and imports uploaded spreadsheet or CSV rows on a background pool, handing the per-row
 * work to an ImportDataProcessService picked by upload type. validateFile reads the header and
 * data rows, validates each row and caches the results and a TaskStatus in Redis under a random
 * task id. It returns that id at once. Callers poll getTaskStatus, fetch results with the download
 * methods, and later call doImport with the same id. doImport saves each cached row, keeps a
 * TxUploadRecords row in step with the counts, and overwrites the Redis data with the save
 * results. Both Redis entries expire 1800 seconds after their last write.
 */
package com.ixtavan.tianxiao.sal.upload.service.impl;

import com.ixtavan.tianxiao.common.service.ImportDataProcessService;
import com.ixtavan.tianxiao.dal.org.dao.OrgInfoDao;
import com.ixtavan.tianxiao.dal.upload.dao.TxUploadRecordsDao;
import com.ixtavan.tianxiao.dal.upload.po.TxUploadRecords;
import com.ixtavan.tianxiao.enums.CommonErrorCode;
import com.ixtavan.tianxiao.enums.CrmErrorCode;
import com.ixtavan.tianxiao.exception.BussinessException;
import com.ixtavan.tianxiao.filter.TianxiaoPCContext;
import com.ixtavan.tianxiao.sal.upload.dto.TaskStatus;
import com.ixtavan.tianxiao.sal.upload.service.CrmUploadService;
import com.ixtavan.tianxiao.sal.upload.service.UploadFileReaderService;
import com.ixtavan.tianxiao.util.SerializeUtil;
import com.ixtavan.tianxiao.util.json.JacksonUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.data.redis.connection.RedisConnection;
import org.springframework.data.redis.core.RedisCallback;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * A Spring singleton whose lifecycle callbacks set it up: setApplicationContext must run before
 * afterPropertiesSet, which reads the context, and destroy stops the worker pool.
 */
@Service
public class CrmUploadServiceImpl implements CrmUploadService, InitializingBean, DisposableBean, ApplicationContextAware{
	private static final Logger log = LoggerFactory.getLogger(CrmUploadServiceImpl.class);
	/**
	 * Maps each processor's getProcessType().getType() value to its bean; if two beans report the
	 * same type, the one seen later in the loop replaces the earlier one.
	 */
	private Map<Integer, ImportDataProcessService> dataProcessServiceMap;
	
	private ApplicationContext context;
	
	@Autowired
	private TxUploadRecordsDao txUploadRecordsDao;
	
	@Autowired
	private OrgInfoDao orgInfoDao;
	
	@Autowired
	private RedisTemplate<String, Object> redisTemplate;
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.context=applicationContext;
	}
	
	@Override
	public void afterPropertiesSet() throws Exception {
		// Built once at startup from every ImportDataProcessService bean; an upload type with no
		// matching bean makes later lookups return null.
		dataProcessServiceMap = Maps.newHashMap();
		Map<String, ImportDataProcessService> serviceMap = context.getBeansOfType(ImportDataProcessService.class);
		for(ImportDataProcessService service : serviceMap.values()){
			dataProcessServiceMap.put(service.getProcessType().getType(), service);
		}
	}
	
	@Override
	public void destroy() {
		// shutdown() stops new tasks from being accepted, but tasks already queued still run to
		// completion.
		uploadTaskExecutor.shutdown();
	}
	
	/**
	 * Up to ten validate or import tasks run at once; further submissions wait in the pool's
	 * queue, and threads are named UPLOAD_TASK_1, UPLOAD_TASK_2 and so on.
	 */
	private ExecutorService uploadTaskExecutor=Executors.newFixedThreadPool(10, new ThreadFactory() {
		private final AtomicInteger threadNumber = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "UPLOAD_TASK_" + threadNumber.getAndIncrement());
		}
	});
	
	/**
	 * Row results and task status are kept under two separate keys per task, for example data_<id>
	 * and task_<id>, so each can be rewritten on its own.
	 */
	String getCacheDataKey(final String taskId) {
		return "data_" + taskId;
	}
	
	String getCacheTaskStatusKey(final String taskId) {
		return "task_" + taskId;
	}
	
	/**
	 * Expiry in seconds, as used with Redis EXPIRE; each write of a key resets its 30-minute
	 * lifetime.
	 */
	Integer getCacheExpireTime() {
		return 1800;
	}
	
	/**
	 * Stores the rows as a JSON string, which is then passed through SerializeUtil; getData
	 * reverses both steps in the opposite order.
	 */
	private void cacheData(final String taskId, final Collection<ImportDataProcessService.SingleSaveErrorResult> data) {
		try {
			redisTemplate.execute(new RedisCallback<Collection<ImportDataProcessService.SingleSaveErrorResult>>() {
				public Collection<ImportDataProcessService.SingleSaveErrorResult> doInRedis(RedisConnection connection) throws DataAccessException {
					String key = getCacheDataKey(taskId);
					connection.set(key.getBytes(), SerializeUtil.serialize(JacksonUtil.obj2Str(data)));
					// The expire call is sent after the set, so a key written by the set lives for
					// 1800 seconds from this write.
					connection.expire(key.getBytes(), getCacheExpireTime());
					return null;
				}
			});
		} catch (Exception e) {
			log.error("cacheData - exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "缓存数据信息失败");
		}
	}
	
	/**
	 * Returns null when the key is missing or expired, when it unserializes to null, or when the
	 * JSON cannot be parsed; a parse error is only logged.
	 */
	private Collection<ImportDataProcessService.SingleSaveErrorResult> getData(final String taskId){
		try {
			return redisTemplate.execute(new RedisCallback<Collection<ImportDataProcessService.SingleSaveErrorResult>>() {
				public Collection<ImportDataProcessService.SingleSaveErrorResult> doInRedis(RedisConnection connection) throws DataAccessException {
					String key = getCacheDataKey(taskId);
					if (connection.exists(key.getBytes())) {
						byte[] value = connection.get(key.getBytes());
						Object obj = SerializeUtil.unserialize(value);
						if (obj != null) {
							try {
								return JacksonUtil.str2List(obj.toString(), ImportDataProcessService.SingleSaveErrorResult.class);
							}catch(Exception e){
								log.error("", e);
							}
						}
					}
					return null;
				}
			});
		} catch (Exception e) {
			log.error("getData exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "查询缓存数据信息失败");
		}
	}
	
	/**
	 * Unlike row data, TaskStatus is serialized directly with no JSON step, so getTaskStatus casts
	 * the unserialized object back to that type.
	 */
	private void cacheTaskStatus(final String taskId, final TaskStatus taskStatus) {
		try {
			redisTemplate.execute(new RedisCallback<Object>() {
				public Object doInRedis(RedisConnection connection) throws DataAccessException {
					String key = getCacheTaskStatusKey(taskId);
					connection.set(key.getBytes(), SerializeUtil.serialize(taskStatus));
					connection.expire(key.getBytes(), getCacheExpireTime());
					return null;
				}
			});
		} catch (Exception e) {
			log.error("cacheTaskStatus - exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "缓存执行进度失败");
		}
	}
	
	/**
	 * Returns null when no status is cached for the id; a Redis failure is turned into a
	 * BUSINESS_ERROR exception.
	 */
	private TaskStatus getTaskStatus(final String taskId) {
		try {
			return redisTemplate.execute(new RedisCallback<TaskStatus>() {
				public TaskStatus doInRedis(RedisConnection connection) throws DataAccessException {
					String key = getCacheTaskStatusKey(taskId);
					if (connection.exists(key.getBytes())) {
						byte[] value = connection.get(key.getBytes());
						Object obj = SerializeUtil.unserialize(value);
						if(obj != null){
							return (TaskStatus) obj;
						}
						return null;
					}
					return null;
				}
			});
		} catch (Exception e) {
			log.error("cacheTaskStatus - exception:", e);
			throw new BussinessException(CommonErrorCode.BUSINESS_ERROR, "查询执行进度失败");
		}
	}

	@Override
	public void downloadConsultImportTemplate(int uploadType, OutputStream os){
		// The template comes from whichever processor is registered for the given upload type.
		ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
		processService.downloadImportTemplate(os);
	}
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED)
	public String validateFile(final Long orgId, final int uploadType, final boolean override, final MultipartFile file) {
		Preconditions.checkNotNull(uploadType, "upload type can not be null");
		// Both checks run on the caller's thread, so a missing or empty file fails before any task
		// id is created.
		Preconditions.checkArgument(file != null && !file.isEmpty(), "upload file is null");
		
		// The cascade id is read here on the request thread and copied into the worker's context
		// inside run().
		final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();
		final String taskId = UUID.randomUUID().toString();
		// The reader is chosen by file extension before the task is queued, so an unsupported file
		// type throws to the caller and no task starts.
		final UploadFileReaderService service = getUploadFileService(file);
		
		uploadTaskExecutor.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				TianxiaoPCContext.setTXCascadeId(cascadeId);
				TianxiaoPCContext.setOrgId(orgId.intValue());
				log.info("start to execute upload task:{}",taskId);
				ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
				
				List<ImportDataProcessService.SingleSaveErrorResult> dataList = new ArrayList<ImportDataProcessService.SingleSaveErrorResult>();
				TaskStatus taskStatus = new TaskStatus();
				taskStatus.setUploadType(uploadType);
				taskStatus.setFileName(file.getOriginalFilename());
				taskStatus.setOverride(override);
				// The first status is cached before any reading starts, so polls and result
				// downloads can find the task as soon as the worker picks it up.
				cacheTaskStatus(taskId, taskStatus);
				try{
					Object[] lineData = null;
					int headerLineNum = 0;
					int maxHeaderCheckNum = 1; //最多多少行
					List<String> headers = null;
					boolean validateHeaders = false;
					try{
						// Because maxHeaderCheckNum is 1, only the first row read is tried as the
						// header; if it fails validation, the loop exits and the task fails with
						// the template error.
						while((lineData = service.readData()) != null && headerLineNum < maxHeaderCheckNum){
							// Drops the first cell of every row, so a row [a, Name, Phone] becomes
							// [Name, Phone] before header matching and storage.
							lineData = Arrays.copyOfRange(lineData, 1, lineData.length);
							try{
								headers = tranHeader(lineData);
							}catch(Exception e){
								log.info("", e);
							}
							
							// If tranHeader threw, headers is still null here and is passed to
							// validateHeader as null.
							if(processService.validateHeader(headers)){
								taskStatus.setHeaders(headers);
								validateHeaders = true;
								break;
							}
							++headerLineNum;
						}
					}catch(Exception e){
						log.error("",e);
					}
					
					if(!validateHeaders){
						throw new BussinessException(CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL, "上传文件的表头信息不正确!");
					}
					
					int lineNum = 0;
					// All remaining rows are buffered in memory first, so the total count is known
					// before validation begins.
					while((lineData = service.readData()) != null){
						lineData = Arrays.copyOfRange(lineData, 1, lineData.length);
						dataList.add(new ImportDataProcessService.SingleSaveErrorResult(lineData));
					}	
					// An empty file is reported through the status rather than thrown; the finally
					// block still caches the status and closes the reader.
					if(dataList.size() == 0){
						taskStatus.setException(new BussinessException(CommonErrorCode.PARAM_ERROR, "上传文件内容为空!"));
						cacheTaskStatus(taskId, taskStatus);
						return;
					}
					taskStatus.setTotalCount(dataList.size());
					cacheTaskStatus(taskId, taskStatus);
					
					for(ImportDataProcessService.SingleSaveErrorResult result : dataList){
						try{
							// A null cascade id in the worker context is passed to the processor
							// as 0.
							result = processService.validate(orgId, TianxiaoPCContext.getTXCascadeId()==null?0L:TianxiaoPCContext.getTXCascadeId().longValue(), headers, result, dataList, override);
							if(result.isSuccess()){
								taskStatus.increaseSuccessCount();
							}else{
								taskStatus.increaseFailCount();
							}
						}catch (Exception e){
							log.warn("vaildate data:{} ,catch error:{}",ToStringBuilder.reflectionToString(result.getLineData()),e.getMessage());
							log.error("vaildate data catch error:",e);
							taskStatus.increaseFailCount();
						}
						++lineNum;
						// Progress is written to Redis every ten rows: with 25 rows it is pushed
						// after rows 10 and 20, and the rest is written by the finally block.
						if(lineNum % 10 == 0){
							 cacheTaskStatus(taskId, taskStatus);
						}
					}
					if(!override){
						// When override is false, a pass over the whole list runs after the
						// per-row checks, and the counts are then rebuilt from each row's final
						// isSuccess flag, replacing the running tallies.
						processService.validateResult(dataList);
						int succNum = 0;
						int failNum = 0;
						for(ImportDataProcessService.SingleSaveErrorResult singleResult : dataList){
							if(singleResult.isSuccess()){
								++succNum;
							}else{
								++failNum;
							}
						}
						taskStatus.setSuccessCount(succNum);
						taskStatus.setFailCount(failNum);
					}
					
					taskStatus.setCompleteCount(taskStatus.getTotalCount());
					// The validated rows, including those that failed, are cached as the input for
					// doImport and downloadVaildateResult.
					cacheData(taskId, dataList);
				}catch(BussinessException be){
					// The template error keeps its own code so callers can tell a wrong header
					// apart from other business failures; other business errors are rewrapped as
					// BUSINESS_ERROR with the same message.
					if(be.getErrorCode() == CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL){
						taskStatus.setException(new BussinessException(CrmErrorCode.EXCEL_TEMPLATE_VALIDATE_FAIL,be.getMessage()));
					}else{
						taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR,be.getMessage()));
					}
					return;
				}
				catch (Exception e){
					log.warn("read data catch error:",e);
					taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR,"读取文件错误"));
					return;
				}finally{
					// Runs on every exit path, including the early returns, so the last status
					// reaches Redis and the reader is closed.
					cacheTaskStatus(taskId, taskStatus);
					service.close();
				}
			}
		});
		return taskId;
	}

	@Override
	public void downloadVaildateResult(OutputStream os, final Long orgId, final String taskId) {
		// Fails with IllegalArgumentException once the status key has expired or the id is
		// unknown.
		TaskStatus taskStatus = getTaskStatus(taskId);
		Preconditions.checkArgument(taskStatus != null, "taskId is illegal");
		Collection<ImportDataProcessService.SingleSaveErrorResult> data = getData(taskId);
		
		ImportDataProcessService processService = dataProcessServiceMap.get(taskStatus.getUploadType());
		processService.downloadValidateResult(os, orgId, taskId, data);
	}
	
	public static void main(String[] args) {
		Object[] lineData = {1, 2};
		ImportDataProcessService.SingleSaveErrorResult saveResult = new ImportDataProcessService.SingleSaveErrorResult();
		saveResult.setLineData(lineData);
		lineData = null;
		System.out.println(saveResult.getLineData().length);
	}

	@Override
	public void doImport(final Long orgId, final String taskId) {
		// Both the status and the validated rows must still be cached; they expire 1800 seconds
		// after their last write.
		final TaskStatus taskStatus = getTaskStatus(taskId);
		Preconditions.checkArgument(taskStatus != null, "taskId is illegal");
		final Collection<ImportDataProcessService.SingleSaveErrorResult> validateData = getData(taskId);
		
		final Integer cascadeId = TianxiaoPCContext.getTXCascadeId();
		final Integer uploadType = taskStatus.getUploadType();
		
		// The record is saved with status 0 on the caller's thread before the import starts;
		// processResultStore later updates this same object.
		final TxUploadRecords uploadRecord = new TxUploadRecords();
		uploadRecord.setFileName(taskStatus.getFileName());
		uploadRecord.setOrgId(orgId);
		uploadRecord.setStatus(0);
		uploadRecord.setUploadType(uploadType);
		txUploadRecordsDao.save(uploadRecord);
		
		uploadTaskExecutor.execute(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				TianxiaoPCContext.setTXCascadeId(cascadeId);
				TianxiaoPCContext.setOrgId(orgId.intValue());
				ImportDataProcessService processService = dataProcessServiceMap.get(uploadType);
				
				Map<String,ImportDataProcessService.SingleSaveErrorResult> dataMap = new LinkedHashMap<String,ImportDataProcessService.SingleSaveErrorResult>();
				// The cached status is reused for the import, so its headers and override flag
				// from validation are kept while the totals are reset for this run.
				taskStatus.clear();
				taskStatus.setTotalCount(validateData.size());
				cacheTaskStatus(taskId, taskStatus);
				final Collection<ImportDataProcessService.SingleSaveErrorResult> importData = new ArrayList<ImportDataProcessService.SingleSaveErrorResult>();
				// Replaces the validation rows in Redis with an empty list right away, so a
				// download during the import does not return stale validation results.
				cacheData(taskId, importData);
				try{
					Object[] lineData = null;
					ImportDataProcessService.SingleSaveErrorResult saveResult = null;
					int lineNum = 0;
					boolean isExistedPublicClue = false;
					for(Iterator<ImportDataProcessService.SingleSaveErrorResult> iter=validateData.iterator();iter.hasNext();){
						saveResult = iter.next();
						try{
							lineData = saveResult.getLineData();
							// Each row is saved with the headers and override flag recorded during
							// validation.
							saveResult = processService.saveSingleData(orgId, TianxiaoPCContext.getTXCascadeId()==null?0L:TianxiaoPCContext.getTXCascadeId().longValue(), taskStatus.getHeaders(), lineData, taskStatus.isOverride());
							// The original cells are put back on the returned result, so the
							// import result download shows the submitted values.
							saveResult.setLineData(lineData);
							// Keys are the row's position as a string, such as "0" and "1"; rows
							// that throw are not added, so the final data holds only rows the
							// processor returned a result for.
							dataMap.put(lineNum + "", saveResult);
							if(saveResult.isPublicClue()){
								isExistedPublicClue = true;
							}
							if(saveResult.isSuccess()){
								taskStatus.increaseSuccessCount();
							}else{
								taskStatus.increaseFailCount();
							}
						}catch (DuplicateKeyException e){ //数据重复
							log.warn("save data:{} ,is repeat",ToStringBuilder.reflectionToString(lineData));
							// Duplicate rows are counted separately from failures.
							taskStatus.increaseRepeatCount();
						}catch (Exception e){
							log.warn("save data:{} ,catch error:{}",ToStringBuilder.reflectionToString(lineData),e.getMessage());
							log.error("save data catch error:",e);
							taskStatus.increaseFailCount();
						}
						++lineNum;
						
						// Every ten rows, progress goes to both the database record and Redis, but
						// only while the complete count is below the total.
						if((lineNum % 10 == 0) && taskStatus.getCompleteCount() < taskStatus.getTotalCount()){
							processResultStore(uploadRecord, taskStatus, null, false);
							cacheTaskStatus(taskId, taskStatus);
						}
					}
					
					if(taskStatus.getCompleteCount() == 0){
						taskStatus.setException(new BussinessException(CommonErrorCode.PARAM_ERROR, "文件数据为空"));
					}else{
						// afterComplete is called once, after all rows, and only if at least one
						// saved row was flagged as a public clue.
						if(isExistedPublicClue){
							processService.afterComplete();
						}
					}
					cacheData(taskId, dataMap.values());
					// Called with a null file url, so the record and status get an empty error
					// file url and the record status becomes 1.
					processResultStore(uploadRecord, taskStatus, null, true);
				}catch (Exception e){
					log.warn("read data catch error:",e);
					taskStatus.setException(new BussinessException(CommonErrorCode.BUSINESS_ERROR,"读取文件错误"));
					return;
				}finally{
					// Runs on both success and failure, so pollers see the final counts or the
					// exception.
					cacheTaskStatus(taskId, taskStatus);
				}
			}
		});
	}
	
	@Override
	public void downloadImportResult(OutputStream os, Long orgId, String taskId){
		final TaskStatus taskStatus = getTaskStatus(taskId);
		Preconditions.checkArgument(taskStatus != null, "taskId is illegal");
		final Collection<ImportDataProcessService.SingleSaveErrorResult> data = getData(taskId);
		
		// The processor is chosen from the upload type stored in the cached status, not from a
		// caller argument.
		ImportDataProcessService processService = dataProcessServiceMap.get(taskStatus.getUploadType());
		processService.downloadImportResult(os, orgId, taskId, data);
	}

	@Override
	public TaskStatus getTaskStatus(Long orgId, String taskId) {
		Preconditions.checkArgument(orgId != null && orgId > 0, "orgId is illegal");
		Preconditions.checkArgument(taskId != null, "taskId is illegal");
		
		TaskStatus taskStatus = getTaskStatus(taskId);
		if(taskStatus == null){
			// An unknown or expired task gives an empty status instead of an error.
			return new TaskStatus(null, 0);
		}
		taskStatus.getCompleteRate();
		return taskStatus;
	}
	
	/**
	 * Copies the status counters onto the upload record and writes it; only the final call sets
	 * status 1 and the error file url.
	 */
	private void processResultStore(TxUploadRecords uploadRecord, TaskStatus taskStatus,String fileUrl, boolean isComplete) {
		uploadRecord.setFailCount(taskStatus.getFailCount());
		uploadRecord.setRepeatCount(taskStatus.getRepeatCount());
		uploadRecord.setSuccessCount(taskStatus.getSuccessCount());
		
		// 总记录只含数据行，表头已在读取时跳过
		uploadRecord.setTotalCount(taskStatus.getTotalCount());
		
		if(isComplete){
			final String errorFileUrl = (fileUrl == null ? "" : fileUrl);
			uploadRecord.setErrorFileUrl(errorFileUrl);
			taskStatus.setErrorFileUrl(errorFileUrl);
			uploadRecord.setStatus(1);
		}
		
		// Each call updates the same record that doImport saved before the worker started.
		txUploadRecordsDao.update(uploadRecord);
	}

	/**
	 * Throws IllegalArgumentException for a null or empty row; validateFile catches this and
	 * leaves headers unset.
	 */
	private List<String> tranHeader(Object[] headerObjs){
		Preconditions.checkArgument(ArrayUtils.isNotEmpty(headerObjs), "头信息为空");
		
		List<String> headers = Lists.newArrayList();
		for(int i = 0; i < headerObjs.length; i++){
			// Null cells become "-" so that column positions stay aligned with the data rows.
			if(headerObjs[i] != null){
				headers.add(headerObjs[i].toString());
			}else{
				headers.add("-");
			}
		}
		return headers;
	}
	
	private UploadFileReaderService getUploadFileService(MultipartFile file){
		UploadFileReaderService service = null;
		String fileName = file.getOriginalFilename();
		// The extension check ignores case, so "DATA.XLSX" is read as Excel.
		if(fileName.toLowerCase().endsWith(".xls") ||
				fileName.toLowerCase().endsWith(".xlsx")){
			service = new ExcelUploadFileReaderServiceImpl(file);
		}else if(fileName.toLowerCase().endsWith(".csv")){
			service = new CsvUploadFileReaderServiceImpl(file, false);
		}else{
			throw new BussinessException(CommonErrorCode.PARAM_ERROR, fileName + "文件类型不支持,只支持CSV和excel文件");
		}
		return service;
	}
}
