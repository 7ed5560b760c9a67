package cn.bj.dxh.testdriveruser.activity;

public class RewardActivity extends BaseActivity {
}
