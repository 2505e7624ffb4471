-- 宿主系统的表: 机构、用户、角色、用户的角色, 流程变量配置与业务表; 以及启动所需的几行数据
create table if not exists wf_branch (branch_id varchar(32) primary key, branch_name varchar(100), parent_id varchar(32),
	up_one varchar(32), up_two varchar(32), up_three varchar(32), up_four varchar(32), up_five varchar(32), branch_level varchar(10));
create table if not exists wf_user (user_id varchar(32) primary key, user_name varchar(100), branch_id varchar(32));
create table if not exists wf_role (role_id varchar(32) primary key, role_name varchar(100), branch_id varchar(32), role_level varchar(10));
create table if not exists wkf_approval_user (wkf_user_name varchar(32), wkf_role_no varchar(32), wkf_br_no varchar(32));
create table if not exists wf_process_var (seq int, apptype varchar(32), name varchar(64), type varchar(32), descr varchar(200),
	var_key varchar(64), target varchar(200));
create table if not exists wf_app_loanapply (id_ varchar(32) primary key, rate_type_ varchar(8));

merge into wf_branch key (branch_id) values ('B00', '总行', null, null, null, null, null, null, '1');
merge into wf_branch key (branch_id) values ('B01', '第一分行', 'B00', 'B00', null, null, null, null, '2');
merge into wf_branch key (branch_id) values ('B02', '第二分行', 'B00', 'B00', null, null, null, null, '2');
merge into wf_user key (user_id) values ('u1', '张三', 'B01');
merge into wf_user key (user_id) values ('u2', '李四', 'B01');
merge into wf_user key (user_id) values ('u3', '王五', 'B02');
merge into wf_role key (role_id) values ('R01', '经办', null, '2');
merge into wf_role key (role_id) values ('R02', '审批', null, '2');
delete from wkf_approval_user;
insert into wkf_approval_user values ('u1', 'R01', 'B01');
insert into wkf_approval_user values ('u2', 'R02', 'B01');
insert into wkf_approval_user values ('u3', 'R02', 'B02');
delete from wf_process_var;
insert into wf_process_var values (1, 'loan', 'amount', 'number', '金额', 'amount', null);
insert into wf_process_var values (2, 'loan', 'rate', 'number', '利率', 'rate', null);
merge into wf_app_loanapply key (id_) values ('test', '1');
