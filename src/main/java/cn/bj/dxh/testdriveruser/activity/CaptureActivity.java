package cn.bj.dxh.testdriveruser.activity;

public class CaptureActivity extends BaseActivity {
}
