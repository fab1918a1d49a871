# Stand-in for the API gateway admin APIs: Kong admin (+ garralin-token-auth plugin endpoint) and Netty gateway admin, in memory.
import json, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

NF = {'message': 'Not found'}
KEYS = {'services': 'name', 'routes': 'name', 'plugins': None}
REQUIRED = {'services': 'host', 'plugins': 'name'}
DEFAULTS = {
    'services': {'protocol': 'http', 'port': 80, 'path': None, 'retries': 5, 'connect_timeout': 60000,
                 'write_timeout': 60000, 'read_timeout': 60000, 'tags': None, 'enabled': True},
    'routes': {'hosts': None, 'strip_path': True, 'preserve_host': False, 'regex_priority': 0, 'tags': None,
               'protocols': ['http', 'https']},
    'plugins': {'enabled': True, 'config': {}, 'service': None, 'route': None, 'consumer': None,
                'protocols': ['grpc', 'grpcs', 'http', 'https']}}


def err(code, name, msg, fields):
    return 409 if code == 5 else 400, {'code': code, 'name': name, 'message': msg, 'fields': fields}


class Kong:
    """Kong 2.x admin API, the calls the program makes: find and create services and add their plugin; list, find,
    create and delete routes; the garralin-token-auth plugin endpoint. GET/DELETE queries (the client sends ?%7B%7D)
    are ignored except on /garralin-token-auth."""

    def __init__(self):
        self.db = {c: {} for c in KEYS}
        self.auth = {'services': {}, 'tokens': {}}
        for n in ('wmts', 'mapserver'):
            self.create('services', {'name': n, 'host': '127.0.0.1', 'port': 8080})

    def find(self, coll, key):
        d, k = self.db[coll], KEYS[coll]
        return d.get(key) or next((o for o in d.values() if k and o.get(k) == key), None)

    def create(self, coll, body):
        k, req = KEYS[coll], REQUIRED.get(coll)
        if req and not body.get(req):
            return err(2, 'schema violation', 'schema violation (%s: required field missing)' % req, {req: 'required field missing'})
        if k and body.get(k) and self.find(coll, body[k]):
            return err(5, 'unique constraint violation', 'UNIQUE violation detected on \'{%s="%s"}\'' % (k, body[k]), {k: body[k]})
        o = dict(DEFAULTS[coll], **body, id=str(uuid.uuid4()), created_at=int(time.time()), updated_at=int(time.time()))
        ref = o.get('service')
        if isinstance(ref, dict):
            found = self.find('services', ref.get('id') or ref.get('name'))
            if not found:
                return err(2, 'schema violation', 'service not found', {'service': ref})
            o['service'] = {'id': found['id']}
        self.db[coll][o['id']] = o
        return 201, o

    def handle(self, m, path, query, raw):
        parts = [p for p in path.split('/') if p]
        body = json.loads(raw) if raw.strip() else {}
        if parts == ['garralin-token-auth']:
            return self.token_auth(m, query, body)
        coll = parts[0] if parts and parts[0] in ('services', 'routes') else None
        if not coll:
            return 404, NF
        if len(parts) == 1 and m == 'POST':
            return self.create(coll, body)
        if parts == ['routes'] and m == 'GET':
            return 200, {'data': list(self.db['routes'].values()), 'next': None}
        obj = self.find(coll, parts[1]) if len(parts) > 1 else None
        if len(parts) == 2 and m == 'GET':
            return (200, obj) if obj else (404, NF)
        if len(parts) == 2 and m == 'DELETE' and coll == 'routes':
            obj and self.db['routes'].pop(obj['id'])
            return 204, None
        if len(parts) == 3 and parts[2] == 'plugins' and m == 'POST' and coll == 'services':
            return self.create('plugins', dict(body, service={'id': obj['id']})) if obj else (404, NF)
        return 405, {'message': 'Method not allowed'}

    def token_auth(self, m, query, body):
        """Service infos (handleType service, keyed by route id) and tokens (keyed by id or token-route_id)."""
        if m == 'GET':
            return 200, self.auth
        if m == 'DELETE':
            q = dict((p.split('=', 1) + [''])[:2] for p in query.split('&') if p)
            q = {k: unquote(v) for k, v in q.items()}
            if 'routeid' in q:
                self.auth['services'].pop(q['routeid'], None)
                self.auth['tokens'] = {k: t for k, t in self.auth['tokens'].items() if t.get('route_id') != q['routeid']}
            self.auth['tokens'].pop(q.get('key'), None)
            return 200, {}
        if m != 'POST':
            return 405, {}
        if body.get('handleType') == 'service':
            if not body.get('id'):
                return 400, {'message': 'id is required'}
            self.auth['services'][body['id']] = body
        else:
            self.auth['tokens'][body.get('id') or '%s-%s' % (body.get('token'), body.get('route_id'))] = body
        return 201, body


def after(raw, key):
    if not raw.startswith(key + '='):
        raise ValueError('缺少参数' + key)
    return raw[len(key) + 1:]


def with_token(raw, key):
    """Raw (not URL-encoded) two-key form body key=...&token=...; returns (value of key, token)."""
    if raw.startswith('token='):
        i = raw.index('&' + key + '=')
        return raw[i + len(key) + 2:], raw[6:i]
    i = raw.rindex('&token=')
    return after(raw[:i], key), raw[i + 7:]


class Netty:
    """Netty gateway admin, the calls the program makes: add and delete services, save tokens, bind and unbind them;
    form POSTs, 200 {"code":200,...}; errors 400 {"message":...}. GET anything dumps the state."""

    def __init__(self):
        self.services, self.tokens, self.bindings = {}, {}, {}

    def handle(self, m, path, query, raw):
        if m == 'GET':
            return 200, {'services': self.services, 'tokens': self.tokens, 'bindings': self.bindings}
        if path == '/service/add':
            s = json.loads(after(raw, 'service'))
            if s['id'] in self.services:
                return 400, {'code': 400, 'message': '服务已存在'}
            self.services[s['id']] = s
        elif path == '/service/delete':
            sid = after(raw, 'id')
            self.services.pop(sid, None)
            for b in self.bindings.values():
                b.pop(sid, None)
        elif path == '/token/save':
            a = json.loads(after(raw, 'auth'))
            self.tokens[a['id']] = a
        elif path == '/token/bind':
            s, tok = with_token(raw, 'service')
            s = json.loads(s)
            if s.get('serviceId') not in self.services:
                return 400, {'code': 400, 'message': '服务不存在'}
            if tok not in self.tokens:
                return 400, {'code': 400, 'message': 'token不存在'}
            self.bindings.setdefault(tok, {})[s['serviceId']] = s
        elif path == '/token/unbind':
            sid, tok = with_token(raw, 'serviceId')
            if self.bindings.get(tok, {}).pop(sid, None) is None:
                return 400, {'code': 400, 'message': 'token不存在'}
        else:
            return 404, {'code': 404, 'message': 'Not found'}
        return 200, {'code': 200, 'message': 'success'}


def handler(app):
    lock = threading.Lock()

    class H(BaseHTTPRequestHandler):
        def handle_any(self):
            path, _, query = self.path.partition('?')
            n = int(self.headers.get('Content-Length') or 0)
            raw = self.rfile.read(n).decode('utf-8') if n else ''
            try:
                with lock:
                    code, out = app.handle(self.command, path, query, raw)
            except Exception as e:
                code, out = 400, {'code': 400, 'message': '参数错误: %s' % e}
            self.send_response(code)
            if code != 204:
                data = json.dumps(out, ensure_ascii=False).encode('utf-8')
                self.send_header('Content-Type', 'application/json; charset=utf-8')
                self.send_header('Content-Length', str(len(data)))
                self.end_headers()
                self.wfile.write(data)
            else:
                self.end_headers()

        do_GET = do_POST = do_DELETE = handle_any

        def log_message(self, *args):
            pass
    return H


def serve(kong_port=18001, netty_port=18002):
    servers = [ThreadingHTTPServer(('127.0.0.1', p), handler(app)) for p, app in ((kong_port, Kong()), (netty_port, Netty()))]
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    return servers


if __name__ == '__main__':
    ports = [int(a) for a in sys.argv[1:3]]
    serve(*ports)
    print('gateway stand-in: kong %s, netty %s' % tuple(ports + [18001, 18002][len(ports):]), flush=True)
    threading.Event().wait()
