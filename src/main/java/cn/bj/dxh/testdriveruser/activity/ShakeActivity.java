package cn.bj.dxh.testdriveruser.activity;

public class ShakeActivity extends BaseActivity {
}
